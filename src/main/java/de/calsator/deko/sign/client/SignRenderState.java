/*
 * Per-frame snapshot of one sign for the renderer: kind, rotation, tone, wear, computed layout,
 * face flags and seed, with kind defaulting to BOARD.
 */
package de.calsator.deko.sign.client;

import de.calsator.deko.sign.SignKind;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/** Renderdaten eines Schild-Snapshots. */
public final class SignRenderState extends BlockEntityRenderState {
    public SignKind kind = SignKind.BOARD;
    public float yRot;
    public int tone;
    public int wear;
    public SignLayout layout;
    public boolean front;
    public boolean back;
    public long seed;
}
