// Stand-in for the Fabric SDK (io.fabric.sdk.android), which is not served here: a component
// that Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
