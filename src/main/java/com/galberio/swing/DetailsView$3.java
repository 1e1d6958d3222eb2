package com.galberio.swing;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

class DetailsView$3 implements Runnable
{
	private DetailsView view;

	DetailsView$3(DetailsView view)
	{
		this.view = view;
	}
	
	@Override
	public void run() 
	{
		// Animates the view's alpha to 0 over 400 ms, easing in for 20% and out for 30%.
		Animator animator = PropertySetter.createAnimator(400, view, "alpha", 0.0F);
		animator.setAcceleration(0.2F);
		animator.setDeceleration(0.3F);
		animator.addTarget(new PropertySetter(view, "alpha", 0.0f));
		animator.start();
	}
}
