/*
 * Launches the Login activity under Robolectric with native graphics, so drawing yields real
 * pixels. It then renders the whole window into a PNG under target and prints the server address
 * the test ran against.
 */
package com.valrevan.justrack;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher screen against the tracking-server stand-in, drawn to target/start-login.png.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// the decor view is laid out with a real, non-zero size, which Bitmap.createBitmap needs.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		View screen = login.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start-login.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Login started against " + server.url() + ", picture: target/start-login.png");
	}
}
