package com.torrotor.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.torrotor.hr.model.MError;
import com.torrotor.hr.model.MObjectDetails;
import com.torrotor.hr.net.ApiClient;
import com.torrotor.hr.ui.ObjectsMainActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class GoodsLifeCycleTest extends AppTestBase {

	/** A request through the app's own client and session; its result once the answer came. */
	private static JsonElement appPost(String url, String... pairs) {
		List<NameValuePair> list = new ArrayList<>();
		for (int i = 0; i < pairs.length; i += 2) {
			list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		Object[] answer = new Object[1];
		ApiClient.post(url, list, new ApiClient.NetWorkLisner() {
			public void onStart() {
			}

			public void onStop() {
			}

			public void onResultSuccess(JsonElement bizdata) {
				answer[0] = bizdata == null ? com.google.gson.JsonNull.INSTANCE : bizdata;
			}

			public void onResultError(MError error) {
				answer[0] = new AssertionError(error.getError_info());
			}

			public void onFailure(String s, HttpException e) {
				answer[0] = new AssertionError(s);
			}
		});
		waitFor(() -> answer[0] != null);
		if (answer[0] instanceof AssertionError) {
			throw (AssertionError) answer[0];
		}
		return (JsonElement) answer[0];
	}

	@Test
	public void experiment() {
		loginNewUser();
		String cat = null;
		for (JsonElement c : appPost(ApiClient.GOODS_GETALLCATERGORY).getAsJsonArray()) {
			if (c.getAsJsonObject().get("name").getAsString().equals("家用电器")) {
				cat = c.getAsJsonObject().get("id").getAsString();
			}
		}
		appPost(ApiClient.GOODS_ADDGOODS, "name", "冰箱", "owner_flag", "0", "visible_flag", "0", "price", "100",
				"category_id", cat, "is_alert", "0", "band", "海尔", "img_ids", "", "description", "旧冰箱");
		ObjectsMainActivity m = start(ObjectsMainActivity.class);
		waitFor(() -> {
			GridView g = (GridView) m.findViewById(R.id.listView);
			return g != null && g.getAdapter().getCount() > 0;
		});
		GridView g = (GridView) m.findViewById(R.id.listView);
		System.out.println("grid count " + g.getAdapter().getCount() + " children " + g.getChildCount());
		g.performItemClick(g.getChildAt(0), 0, 0);
		View first = g.getChildAt(0);
		boolean r = g.getOnItemLongClickListener().onItemLongClick(g, first, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("dialog " + d);
		d.findViewById(R.id.pop_feiqi).performClick();
		Intent i = nextStarted(m);
		System.out.println("next " + i);
	}
}
