package net.minecraft.world.damagesource;

/** Stand-in for Minecraft's damage source: the kind of harm, by name. */
public final class DamageSource {
    private final String msgId;

    public DamageSource(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
