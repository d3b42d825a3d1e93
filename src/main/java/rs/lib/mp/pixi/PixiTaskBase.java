/*
 * An empty abstract subtype of PixiDisplayTask for concrete tasks to extend.
 */
package rs.lib.mp.pixi;

public abstract class PixiTaskBase extends PixiDisplayTask {
}
