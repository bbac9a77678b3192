package com.calrafen.weizuche.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.HomeActivity;
import com.calrafen.weizuche.manager.BaseUI;
import com.calrafen.weizuche.manager.BaseUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BaseUIManager: the UIs it starts in one view of an activity, their bundles, and finish going back. */
@RunWith(RobolectricTestRunner.class)
public class ScreenManagerTest {
	/** A UI that shows the "text" of its bundle. */
	public static class Page extends BaseUI {
		@Override
		protected View initContentView() {
			return new TextView(activity);
		}

		@Override
		protected void setData() {
			((TextView) content).setText(bundle.getString("text"));
		}

		void close() {
			finish();
		}
	}

	public static class First extends Page {
	}

	public static class Second extends Page {
	}

	private static Bundle text(String text) {
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		return bundle;
	}

	/** Finishing the second UI shows the first again; starting the first anew shows its new bundle. */
	@Test
	public void finishShowsThePreviousUiAndAStartItsNewBundle() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup middle = (ViewGroup) home.findViewById(R.id.rl_personal);
		BaseUIManager manager = BaseUIManager.getInstance(home, R.id.rl_personal);
		manager.startUI(First.class, text("a"));
		BaseUI first = manager.getCurrent();
		manager.startUI(Second.class, text("b"));
		assertEquals("b", ((TextView) middle.getChildAt(0)).getText().toString());
		((Page) manager.getCurrent()).close();
		assertSame(first, manager.getCurrent());
		assertEquals(1, middle.getChildCount());
		assertSame(first.getView(), middle.getChildAt(0));
		manager.startUI(First.class, text("c"));
		assertSame(first.getView(), middle.getChildAt(0));
		assertEquals("c", ((TextView) first.getView()).getText().toString());
	}
}
