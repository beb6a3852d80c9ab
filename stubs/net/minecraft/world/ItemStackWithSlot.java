package net.minecraft.world;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's stack with its slot number, as containers save their contents. */
public record ItemStackWithSlot(int slot, ItemStack stack) {
    /** Saved as the stack's fields plus {@code Slot} (a byte). */
    @SuppressWarnings("unchecked")
    public static final Codec<ItemStackWithSlot> CODEC = Codec.of(
            entry -> {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("Slot", (byte) entry.slot());
                data.putAll((Map<String, Object>) ItemStack.CODEC.encode(entry.stack()));
                return data;
            },
            data -> {
                Map<String, Object> map = (Map<String, Object>) data;
                Object slot = map.get("Slot");
                return new ItemStackWithSlot(slot instanceof Number n ? n.intValue() & 0xFF : 0, ItemStack.CODEC.decode(map));
            });

    /** Whether the slot exists in a container of the given size. */
    public boolean isValidInContainer(int size) {
        return slot >= 0 && slot < size;
    }
}
