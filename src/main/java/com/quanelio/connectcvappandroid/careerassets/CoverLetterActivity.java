/*
 * Shows the signed-in person's cover letters as a paged list loaded from the cover letter
 * endpoint. onCreate requests page 1 with a progress dialog, and the list's load-more callback
 * requests each later page without one. Both requests go through GetCoverLetterTask, whose reply
 * is parsed by initListData into coverLetters and moves nextPage forward. The adapter is built
 * once on the first page and only notified after that. The add action opens
 * CoverLetterDetailsActivity with no extras.
 */
package com.quanelio.connectcvappandroid.careerassets;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.quanelio.adapter.CoverLetterAdapter;
import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.CoverLetterDto;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoverLetterActivity extends BaseActivity {

	private XListView listView;
	private CoverLetterAdapter adapter;
	/**
	 * Page number sent with the next request: it starts at 1, is replaced by the server's
	 * "nextPage" after each successful parse, and 0 means no more pages.
	 */
	private int nextPage = 1;
	/**
	 * Collects every page in order; the adapter gets this same list, so appending here and then
	 * notifying shows the new rows.
	 */
	private ArrayList<CoverLetterDto> coverLetters = new ArrayList<CoverLetterDto>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cover_letter);

		initTipsWidget();
		emptyListTitleTips.setText(getString(R.string.empty_list_cover_letter_title));
		emptyListSubTitleTips.setText(getString(R.string.empty_list_cover_letter_subtitle));
		listView = (XListView) findViewById(R.id.coverLetterList);

		actionBar.setTitle(getString(R.string.cover_letters));

		// disable refresh and use load more
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Same request as in onCreate but with the current nextPage and no dialog, so
				// after a first reply with nextPage 2 this sends pageNo "2".
				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("stage", "coverLetterList");
				paras.put("personId", sharedPersonId);
				paras.put("pageNo", nextPage + "");

				new GetCoverLetterTask(false).execute(paras);
			}
		});

		// retrieve all my cover letters
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("stage", "coverLetterList");
		paras.put("personId", sharedPersonId);
		paras.put("pageNo", nextPage + "");

		new GetCoverLetterTask(true).execute(paras);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume also runs right after onCreate, before the first page arrives, so the adapter
		// can still be null here.
		if (adapter != null && listView != null) {
			adapter.updateListView();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Change the save menu to add
		super.onCreateOptionsMenu(menu);
		// item_check must exist once the super call has run, or findItem returns null and setIcon
		// throws.
		menu.findItem(R.id.item_check).setIcon(R.drawable.plus_959ea2);
		menu.findItem(R.id.item_check).setTitle(R.string.add);
		return true;
	}

	/**
	 * getString and getBoolean throw on a missing key, so one bad entry stops the loop, keeps the
	 * entries already added, leaves nextPage unchanged and shows a general error toast.
	 */
	private void initListData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray d = obj.getJSONArray("data");
			for (int i = 0; i < d.length(); i++) {
				CoverLetterDto dto = new CoverLetterDto();
				JSONObject letter = d.getJSONObject(i);
				dto.setId(letter.getString("id"));
				dto.setName(letter.getString("name"));
				dto.setUpdateDate(letter.getString("updateDateStr"));
				dto.setMainCoverLetter(letter.getBoolean("mainCoverLetter"));
				coverLetters.add(dto);
			}
			// Load-more is turned back on for every parsed page and turned off only when the
			// server reports nextPage 0.
			listView.setPullLoadEnable(true);
			nextPage = obj.getInt("nextPage");
			if (nextPage == 0) {
				listView.setPullLoadEnable(false);
			}
		} catch (Exception e) {
			Tools.toastMsg(this, getString(R.string.error_general), e);
		}
	}

	@Override
	public void save() {
		// The detail screen gets neither "id" nor "name", so it opens with a null id and the
		// generic title.
		Intent intent = new Intent(this, CoverLetterDetailsActivity.class);
		startActivity(intent);
	}

	public class GetCoverLetterTask extends BasicAsync {

		public GetCoverLetterTask(Boolean showDialog) {
			super(showDialog);
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			StringBuilder sb = new StringBuilder();
			sb.append(Constant.URL.HOST);
			sb.append("/coverletter-mgt.do");
			// params[0] is the map built by the caller and is sent as GET parameters.
			return HttpHelper.sendHttpGet(sb.toString(), params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (JsonHelper.checkJsonStatus(result, CoverLetterActivity.this)) {
				// nextPage is still 1 here only for the first page, because initListData updates
				// it afterwards. That is why the adapter is created on the first page and only
				// notified on later ones.
				if (nextPage == 1) {
					initListData(result);
					adapter = new CoverLetterAdapter(CoverLetterActivity.this, coverLetters, emptyListTips);
					listView.setAdapter(adapter);
				} else {
					initListData(result);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
