/*
 * Callback interface that receives the AnimationPlayer sending it.
 */
package unnamed;

public interface LoadListener {
   void onLoaded(AnimationPlayer sender);
}
