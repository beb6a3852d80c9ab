package net.minecraft.world.entity;

/** Stand-in for Minecraft's user of a container: whoever opens a menu over it. */
public interface ContainerUser {
    /** The living entity behind the user. */
    LivingEntity getLivingEntity();
}
