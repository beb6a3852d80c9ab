package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's player: a name, a game mode and an inventory whose selected slot is the main hand. */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    protected GameType gameType = GameType.SURVIVAL;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : super.getItemInHand(hand);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setSelectedItem(stack);
        else super.setItemInHand(hand, stack);
    }

    @Override
    public float getEyeHeight() {
        return isShiftKeyDown() ? 1.27f : 1.62f;
    }

    public GameType gameMode() {
        return gameType;
    }

    public void setGameMode(GameType type) {
        this.gameType = type;
    }

    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    /** Sneaking: the held item is used before the block. */
    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /** Shows a message in chat, or above the hotbar when {@code overlay}. */
    public void displayClientMessage(Component message, boolean overlay) {
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }
}
