package net.minecraft.client.gui.screens;

/** Stand-in for Minecraft's overlay drawn over everything while resources load. */
public abstract class Overlay {
}
