/*
 * Shows the activity entries passed in through the intent and, on a tap, lets the tapped entry
 * handle its own navigation through activityJumpControl. initViews has to run after setContentView
 * because it looks up views in that layout.
 */
package com.velvovex.hirecar.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.ActivitiesAdapter;
import com.velvovex.hirecar.bean.ActivitiesEntity;
import com.velvovex.hirecar.bean.ActivityEntity;
import com.velvovex.hirecar.ui.BaseActivity;

public class Act_Activities extends BaseActivity implements View.OnClickListener {

	private TextView topTitleView;
	private ImageView topBackView;
	
	private ListView listview;
	
	private ActivitiesAdapter adapter;
	
	/**
	 * Intent extra key. The caller must put a Serializable ActivitiesEntity under it, because
	 * initViews calls getActivities() on it directly.
	 */
	public static final String KEY_ACTIVITIES = "activities";
	private ActivitiesEntity mActsEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_activitys_main);
		
		initViews();
	}
	
	private void initViews(){
		mActsEntity =(ActivitiesEntity) getIntent().getSerializableExtra(KEY_ACTIVITIES);
		topTitleView = (TextView)findViewById(R.id.top_title_title);
		topBackView = (ImageView) findViewById(R.id.top_title_back);
		
		topTitleView.setText(getResources().getString(R.string.title_activities));
		topBackView.setOnClickListener(this);
		
		listview = (ListView)findViewById(R.id.activities_listview);
		// The adapter is filled before it is attached to the list, so the first layout already
		// shows every entry.
		adapter = new ActivitiesAdapter(this);
		adapter.addItems(mActsEntity.getActivities());
		// An empty header view takes list position 0, which pushes each adapter item down by one.
		listview.addHeaderView(new View(this));  
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// positions are shifted by one because of the header view
				ActivityEntity activityEntity=adapter.getItem(position - 1);
				activityEntity.activityJumpControl(Act_Activities.this);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
		// The back arrow is the only view registered with this listener.
		switch(v.getId()){
		case R.id.top_title_back:
			finish();
			break;
		}

	}

}
