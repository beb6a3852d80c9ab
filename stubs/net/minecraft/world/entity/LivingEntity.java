package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's living entity: it holds items in its hands and can use containers. */
public abstract class LivingEntity extends Entity implements ContainerUser {
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private float health = 20.0f;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    protected LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    protected LivingEntity(Level level) {
        super(level);
    }

    @Override
    public LivingEntity getLivingEntity() {
        return this;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public float getHealth() {
        return health;
    }

    /** Landing after a fall: the first three blocks are free, each further block costs one point times the multiplier. */
    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        // This stub ignores the damage source and subtracts from health directly, unlike
        // Minecraft, which deals fall damage through hurt, so armor, effects and invulnerability
        // count there.
        int damage = (int) Math.ceil((fallDistance - 3.0) * multiplier);
        if (damage <= 0) return false;
        health = Math.max(0.0f, health - damage);
        return true;
    }
}
