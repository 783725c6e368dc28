/*
 * Shows today's birthdays in a list whose rows slide in from the left when the list is laid out.
 * The rows come from a ContactListAdapter, which loads its entries when it is created.
 */
package tw.ixmenix.happybirthday.chinese;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

public class ShowToday extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_today);
		ListView contactsList = findViewById(R.id.contactsList);
		contactsList.setAdapter(new ContactListAdapter(this, this));
		AnimationSet set = new AnimationSet(true);
		// Each row starts one full row width to the left (-1.0 of its own width) and moves to its
		// place without moving up or down.
		Animation animation = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		// Each row's slide takes 200 ms.
		animation.setDuration(200);
		set.addAnimation(animation);
		// A delay of 0.5 starts each row half an animation (100 ms) after the one before it, so
		// row 3 starts at 200 ms.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		contactsList.setLayoutAnimation(controller);
	}
}
