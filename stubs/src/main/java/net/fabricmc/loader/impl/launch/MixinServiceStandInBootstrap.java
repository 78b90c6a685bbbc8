// Stand-in for Fabric Loader (not the real loader): names the stand-in mixin service.
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class MixinServiceStandInBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "StandIn"; }
    @Override public String getServiceClassName() { return MixinServiceStandIn.class.getName(); }
    @Override public void bootstrap() { }
}
