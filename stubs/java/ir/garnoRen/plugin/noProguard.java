// Stand-in for the adPlay ad SDK's marker interface (an ad service, not rebuilt).
package ir.garnoRen.plugin;

public interface noProguard {
}
