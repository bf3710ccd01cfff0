/*
 * Flips a view about its vertical axis in a 3D animation lasting 350 ms. The Camera is built in
 * initialize, so applyTransformation needs initialize to have run first. Directions 0 and 2 swing
 * the view in from edge-on (90 or -90 degrees to 0) while its depth falls from 400 toward the
 * lens. Directions 1 and 3 swing it out from 0 to -90 or 90 degrees while it moves away.
 */
package app.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation{

	public final float pivotX;
	public final float pivotY;
	public final int direction;
	public Camera camera;
	
	public FlipAnimation(float pivotX, float pivotY,int direction)
	{
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.direction = direction;
		setDuration(350L);
	}
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}	
	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		float depth = 0.0f;
		float fromDegrees = 0.0f;
		float toDegrees = 0.0f;
		// direction 决定绕Y轴旋转的起止角度，以及视图靠近还是远离镜头
		switch(direction){
			case 0:
				// Depth falls from 400 to 0 as time runs from 0 to 1, so the view moves toward the
				// camera; at time 0.5 it is 200.
				depth = 400*(-interpolatedTime + 1);
				fromDegrees = 90.0f;
				toDegrees = 0.0f;
				break;
			case 1:
				depth = 400*interpolatedTime;
				fromDegrees = 0.0f;
				toDegrees = -90.0f;
				break;
			case 2:
				depth = 400*(-interpolatedTime + 1);					
				fromDegrees = -90.0f;
				toDegrees = 0.0f;
				break;
			case 3:
				depth = 400*interpolatedTime;					
				fromDegrees = 0.0f;
				toDegrees = 90.0f;
				break;
		}
		// The angle is a linear blend of the chosen end angles; for direction 0 at time 0.5 it is
		// 90 + (0 - 90) * 0.5 = 45 degrees. A direction outside 0 to 3 leaves depth and both
		// angles at 0, so the view is not transformed.
		final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		final Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0.0f, 0.0f, depth);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Shifting by minus the pivot before the camera matrix, and back by the pivot after it,
		// turns the view about (pivotX, pivotY) instead of its top-left corner.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}

	
}
