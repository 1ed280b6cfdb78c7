package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draromex.education.activity.main.MainActivity;
import com.draromex.xiangqilib.XiangqiView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zhicheng.bigchess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import stub.content.ContentServer;

/**
 * Stand-in for the device: starts the content stand-in, runs the app's launcher under Robolectric
 * and prints what each screen shows (its texts, tabs, navigation items and the chess board).
 * Run it with the README's start command; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static final Pattern DIGIT = Pattern.compile("\\d");

    @Test
    public void run() throws Exception {
        ContentServer server = ContentServer.start(Integer.getInteger("content.port", 0));
        System.setProperty("api.base.url", server.baseUrl());
        System.out.println("content stand-in at " + server.baseUrl());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        waitFor(() -> tabs.getTabCount() > 0 && main.findViewById(R.id.tv_title) != null);
        print("launcher, GIF list", main);

        BottomNavigationView navigation = main.findViewById(R.id.bottomNavigation);
        navigation.setSelectedItemId(R.id.nav_video);
        waitFor(() -> main.findViewById(R.id.tv_view) != null);
        print("launcher, video list", main);

        navigation.setSelectedItemId(R.id.nav_xiangqi);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity chess = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        waitFor(() -> chess.findViewById(R.id.bottomLayout).getVisibility() == View.VISIBLE);
        print("chess", chess);
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private static void print(String title, Activity activity) {
        StringBuilder out = new StringBuilder("\n==== " + title + " (" + activity.getClass().getSimpleName() + ": "
                + activity.getTitle() + ") ====\n");
        dump(activity.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    private static void dump(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            out.append("[tabs]");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                out.append(i == tabs.getSelectedTabPosition() ? " *" : "  ").append(tabs.getTabAt(i).getText());
            }
            out.append('\n');
            return;
        }
        if (view instanceof BottomNavigationView) {
            Menu menu = ((BottomNavigationView) view).getMenu();
            out.append("[bottom navigation]");
            for (int i = 0; i < menu.size(); i++) {
                out.append(menu.getItem(i).isChecked() ? " *" : "  ").append(menu.getItem(i).getTitle());
            }
            out.append('\n');
            return;
        }
        if (view instanceof XiangqiView) {
            String fen = ((XiangqiView) view).getGameLogic().getFen();
            out.append("[board] ").append(fen).append('\n');
            for (String rank : fen.split(" ")[0].split("/")) {
                out.append("   ").append(DIGIT.matcher(rank).replaceAll(m -> ".".repeat(Integer.parseInt(m.group())))).append('\n');
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
