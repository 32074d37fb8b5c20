/*
 * Shows the signed-in person's portfolio items in a grid and fetches them again from the server
 * each time the screen resumes. onResume builds a request map and starts GetPortfolioTask. Its
 * background step sends the GET. Its onPostExecute parses the JSON "data" array into PortfolioDto
 * objects in the shared list field, then attaches a new PortfolioAdapter to the grid. The
 * inherited check menu item is relabelled as add, and save() opens PortfolioDetailsActivity.
 */
package com.quanelio.connectcvappandroid.portfolio;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.GridView;

import com.quanelio.adapter.PortfolioAdapter;
import com.quanelio.connectcvappandroid.BaseActivity;
import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.PortfolioDto;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;
import com.quanelio.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortfolioActivity extends BaseActivity {

	private GridView gridview;

	private ArrayList<PortfolioDto> list = new ArrayList<PortfolioDto>();

	private PortfolioAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portfolio);
		initTipsWidget();
		actionBar.setTitle(R.string.portfolio);
		emptyListTitleTips.setText(this.getString(R.string.empty_list_portfolio_title));
		emptyListSubTitleTips.setText(this.getString(R.string.empty_list_portfolio_subtitle));
		gridview = (GridView) findViewById(R.id.portfolioGridView);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Loading here rather than in onCreate refreshes the grid whenever the user comes back,
		// for example from the details screen.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("stage", "initPortfolioBoard");
		map.put("personId", this.sharedPersonId);
		new GetPortfolioTask().execute(map);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		menu.findItem(R.id.item_check).setIcon(R.drawable.plus_959ea2);
		menu.findItem(R.id.item_check).setTitle(R.string.add);
		return true;
	}

	@Override
	protected void save() {
		// No extras are put on the intent, so the details screen is started with nothing but its
		// class.
		Intent intent = new Intent(this, PortfolioDetailsActivity.class);
		startActivity(intent);
	}

	public class GetPortfolioTask extends BasicAsync {

		@Override
		protected String doInBackground(HashMap<String, String>... params) {

			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/portfolio.do", params[0]);
		}

		@Override
		protected void onPostExecute(String jsonRs) {

			super.onPostExecute(jsonRs);
			boolean status = JsonHelper.checkJsonStatus(jsonRs, PortfolioActivity.this);
			PortfolioDto portfolioDto;
			try {
				if (status) {
					// The list is cleared only after the status check passes, so a failed request
					// leaves the previous items and adapter in place.
					list.clear();
					JSONObject jsonObj = new JSONObject(jsonRs);
					JSONArray portfolioJsonArray = jsonObj.getJSONArray("data");
					for (int i = 0; i < portfolioJsonArray.length(); i++) {
						portfolioDto = new PortfolioDto();
						JSONObject portfolioJsonObj = portfolioJsonArray.getJSONObject(i);
						portfolioDto.setId(portfolioJsonObj.getString("id"));
						portfolioDto.setTitle(portfolioJsonObj.getString("title"));
						portfolioDto.setImagePath(portfolioJsonObj.getString("thumbnail"));
						// All three flags are reset first, so a status other than 0, 1 or 2 leaves
						// none of them set. For example, status 1 ends with only isLive true.
						portfolioDto.setIsHidden(false);
						portfolioDto.setIsDraft(false);
						portfolioDto.setIsLive(false);
						int itemStatus = portfolioJsonObj.getInt("status");
						if (itemStatus == 0) {
							portfolioDto.setIsDraft(true);
						} else if (itemStatus == 1) {
							portfolioDto.setIsLive(true);
						} else if (itemStatus == 2) {
							portfolioDto.setIsHidden(true);
						}
						list.add(portfolioDto);
					}
					// A new adapter is built on each load over the same list instance. If a key is
					// missing, the catch runs before this line, so the grid keeps its old adapter
					// while the list may hold only part of the new items.
					adapter = new PortfolioAdapter(PortfolioActivity.this, list, emptyListTips);
					gridview.setAdapter(adapter);
				}
			} catch (Exception e) {
				Tools.toastMsg(getApplication(), getString(R.string.error_general), e);
			}

		}
	}
}
