package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's player: a name, a game mode with its abilities, an inventory whose
 * selected slot is the main hand, and the menu the player has open.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected GameType gameType = GameType.SURVIVAL;
    /** The menu of the player's own inventory, open whenever no other menu is. */
    public final InventoryMenu inventoryMenu;
    /** The menu the player has open. */
    public AbstractContainerMenu containerMenu;
    private int containerCounter;

    protected Player(Level level, String name) {
        super(level, 0.6f, 1.8f);
        this.name = name;
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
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

    /** Sets the game mode and the abilities that go with it. */
    public void setGameMode(GameType type) {
        this.gameType = type;
        abilities.instabuild = type == GameType.CREATIVE;
    }

    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    /** Whether the game mode keeps the player from changing the block: spectators and adventure players may not. */
    public boolean blockActionRestricted(Level level, BlockPos pos, GameType gameMode) {
        return gameMode == GameType.SPECTATOR || gameMode == GameType.ADVENTURE;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    /** Sneaking: the held item is used before the block. */
    /** Whether breaking the block would give its drops: it asks for no tool, or the held item is the right one. */
    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /** Shows a message in chat, or above the hotbar when {@code overlay}. */
    public void displayClientMessage(Component message, boolean overlay) {
    }

    /** Shows a message above the hotbar. */
    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    /** The player's luck (loot rolls); the stand-in has no luck effects, so 0. */
    public float getLuck() {
        return 0f;
    }

    /** How far the player reaches blocks: 4.5, or 5 in creative. */
    public double blockInteractionRange() {
        return isCreative() ? 5.0 : 4.5;
    }

    /** Whether the block's box is within reach plus {@code buffer} of the player's eyes. */
    public boolean isWithinBlockInteractionRange(BlockPos pos, double buffer) {
        Vec3 eye = getEyePosition();
        double dx = Math.max(Math.max(pos.getX() - eye.x, eye.x - (pos.getX() + 1)), 0);
        double dy = Math.max(Math.max(pos.getY() - eye.y, eye.y - (pos.getY() + 1)), 0);
        double dz = Math.max(Math.max(pos.getZ() - eye.z, eye.z - (pos.getZ() + 1)), 0);
        double reach = blockInteractionRange() + buffer;
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    /**
     * Opens the provider's menu (closing any other first) and returns its container id; empty if
     * the provider is null or makes no menu. Nothing is sent or posted here.
     */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(menu.containerId);
    }

    /** Closes the open menu and goes back to the inventory menu. */
    public void closeContainer() {
        AbstractContainerMenu open = containerMenu;
        containerMenu = inventoryMenu;
        if (open != inventoryMenu) open.removed(this);
    }

    /**
     * Throws the stack from the player's eyes as an item entity; null if the stack is empty.
     * The stand-in throws straight ahead along the look.
     */
    public @Nullable ItemEntity drop(ItemStack stack, boolean retainOwnership, Prediction prediction) {
        if (stack.isEmpty()) return null;
        Vec3 eye = getEyePosition();
        ItemEntity item = new ItemEntity(level(), eye.x, eye.y - 0.3, eye.z, stack);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }
}
