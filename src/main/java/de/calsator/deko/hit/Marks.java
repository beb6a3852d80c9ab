package de.calsator.deko.hit;

import com.mojang.serialization.Codec;

import de.calsator.neofab.Bruecke;
import de.calsator.neofab.bus.api.IEventBus;
import de.calsator.neofab.neoforge.attachment.AttachmentType;
import de.calsator.neofab.neoforge.registries.DeferredRegister;
import de.calsator.neofab.neoforge.registries.NeoForgeRegistries;

import java.util.ArrayList;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Per-chunk marks of emptied machines, stored as a chunk attachment.
 */
final class Marks {

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "b7_decor");

    /** Anchor positions of the emptied machines. */
    private static final Supplier<AttachmentType<ArrayList<Long>>> EMPTIED = ATTACHMENTS.register(
            "emptied",
            () -> AttachmentType.<ArrayList<Long>>builder(ArrayList::new)
                    .serialize(Codec.LONG.listOf().xmap(ArrayList::new, list -> list).fieldOf("anchors")).build());

    /** At most this many marks per chunk; the oldest is dropped first. */
    private static final int MAX_PER_CHUNK = 64;

    private Marks() {
    }

    static void register(IEventBus bus) {
        ATTACHMENTS.register(bus);
    }

    /** Whether the position is marked as emptied. */
    static boolean emptied(ServerLevel level, BlockPos pos) {
        LevelChunk chunk = level.getChunkAt(pos);
        // A chunk without the attachment counts as unmarked.
        return Bruecke.anhang_hasData(chunk, EMPTIED) && Bruecke.anhang_getData(chunk, EMPTIED).contains(pos.asLong());
    }

    /** Marks the position as emptied. */
    static void markEmptied(ServerLevel level, BlockPos pos) {
        LevelChunk chunk = level.getChunkAt(pos);
        ArrayList<Long> anchors = Bruecke.anhang_getData(chunk, EMPTIED);
        // An anchor is stored at most once per chunk.
        if (anchors.contains(pos.asLong())) return;
        // At 64 marks the oldest (index 0) is dropped, so a 65th mark evicts the first one.
        if (anchors.size() >= MAX_PER_CHUNK) anchors.remove(0);
        anchors.add(pos.asLong());
        // Written back after every change so the chunk stores the updated list.
        Bruecke.anhang_setData(chunk, EMPTIED, anchors);
    }
}
