package host.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

/** Stand-in for the host's Mixin service bootstrap: names {@link MixinService}. */
public final class MixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "b7 host";
    }

    @Override
    public String getServiceClassName() {
        return MixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
