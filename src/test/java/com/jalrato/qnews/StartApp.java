package com.jalrato.qnews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jalrato.qnews.ui.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the app from the launcher intent
 * against the backend stand-in, as a user would, and shows where it ends: the screen is written to
 * target/start-screen.png and its texts are printed. Not a test: its name keeps it out of the test
 * run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp(launcherIntent());
        RecyclerView news = main.findViewById(R.id.news_recycler);
        waitFor("the news feed", () -> news.getChildCount() > 0);
        // Lets the images arrive.
        long settled = System.currentTimeMillis() + 1500;
        waitFor("the images", () -> System.currentTimeMillis() > settled);

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen: " + main.getClass().getSimpleName() + " (written to target/start-screen.png)");
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Category tab: " + tabs.getTabAt(i).getText());
        }
        for (int i = 0; i < news.getChildCount(); i++) {
            System.out.println("News: " + ((TextView) news.getChildAt(i).findViewById(R.id.news_header)).getText());
        }
        System.out.println("All texts on screen:");
        printTexts(screen);
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
