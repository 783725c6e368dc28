/*
 * The start: launches main under Robolectric, as Android would, on the contacts stand-in filled
 * from a contacts file (stubs/contacts.txt, or the file given with -Dcontacts=FILE; a line a
 * contact: name,birthday as stored (yyyy-MM-dd, --MM-dd or nothing),last contact day (yyyy-MM-dd
 * or nothing)). Prints the rows of the page shown and saves the screen to target/main.png.
 */
package tw.ixmenix.happybirthday.chinese;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tw.ixmenix.stubs.ContactsProviderStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {
	private static final int[] COLUMNS = { R.id.name, R.id.birthday, R.id.upcoming, R.id.age, R.id.astro };

	@Test
	public void start() throws Exception {
		ContactsProviderStub.register();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("contacts", "stubs/contacts.txt")), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty()) {
				String[] fields = (line + ",,").split(",", -1);
				ContactsProviderStub.addContact(RuntimeEnvironment.getApplication().getContentResolver(),
						fields[0].trim(), fields[1].trim(), fields[2].trim());
			}
		}
		// The load tasks run their background part at once; the main looper then delivers it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		main activity = Robolectric.buildActivity(main.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println(main.TITLES[activity.tabMode]);
		ListAdapter adapter = activity.contactsList.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, activity.contactsList);
			StringBuilder text = new StringBuilder();
			for (int id : COLUMNS) {
				text.append(((TextView) row.findViewById(id)).getText()).append("  ");
			}
			System.out.println(text.toString().trim());
		}
		if (adapter.getCount() == 0) {
			System.out.println(((TextView) activity.contactsView.findViewById(R.id.no_msg)).getText());
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The first drawing starts the rows' slide-in animation. No window frame ever advances its
		// clock here, so it is ended before the second drawing shows the rows in place.
		screen.draw(new Canvas(bitmap));
		for (int i = 0; i < activity.contactsList.getChildCount(); i++) {
			activity.contactsList.getChildAt(i).clearAnimation();
		}
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("target/main.png");
	}
}
