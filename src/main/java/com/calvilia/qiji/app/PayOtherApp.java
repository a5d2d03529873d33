/*
 * Lists the terminals held in the local cache, ticks the one selected for goods, and on a row tap
 * records that terminal as selected and closes. The list is filled from the cache when ViewHandler
 * is built, with no network request. A pull-down goes through ViewCallback to InquiryHandler,
 * which sends a TerminalInquiryRequest. On success the list is read from the cache again rather
 * than from the result object. InquiryHandler's loading flag keeps one request in flight until
 * Callback clears it.
 */
package com.calvilia.qiji.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.cache.Cache;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.cache.entity.Terminal;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.request.TerminalInquiryRequest;
import com.calvilia.qiji.net.result.TerminalInquiryResult;
import com.calvilia.qiji.view.PullDownRefreshView;

import java.util.ArrayList;
import java.util.List;

@InjectContentView(layout = R.layout.pay_app_other)
public class PayOtherApp extends BaseApp{
	
	private InquiryHandler inquiryHandler;
	private ViewHandler viewHandler;
	/**
	 * Pull-down refreshes come here and request an immediate fetch.
	 */
	private final ViewCallback viewCallback = new ViewCallback() {

		@Override
		public void onInquiry() {
			   inquiryHandler.inquiry(0);
		}
	};
	
	/**
	 * Both outcomes clear loading first so a later pull-down can fetch again. Success refills the
	 * list from the cache and does not read the result passed in.
	 */
	private final Callback callback = new Callback() {

		@Override
		public void onInquiryError() {
			inquiryHandler.finish();
			viewHandler.pullDownRefreshView.finishRefresh();
		}

		@Override
		public void onInquirySuccess(TerminalInquiryResult result) {
			inquiryHandler.finish();
			viewHandler.updateData();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ViewHandler constructor already fills the list from the cache, so nothing is fetched
		// until the user pulls down.
		viewHandler = new ViewHandler(this, getWindow().getDecorView(), viewCallback);
		inquiryHandler= new InquiryHandler(this, callback);
	}
	
	@InjectClick(id = R.id.head_left)
	public void actionBack(View view){
		finish();
	}
	
	private interface ViewCallback{
		public void onInquiry();
	}
	
	private interface Callback{
		public void onInquirySuccess(TerminalInquiryResult result);
		public void onInquiryError();
	}
	
	/**
	 * Maps cancel and error to onInquiryError after the base handling, and passes success straight
	 * on.
	 */
	private static class InquiryCallback extends HttpCallback<TerminalInquiryResult>{

		private Callback callback;
		
		public InquiryCallback(Context context, Callback callback) {
			super(context);
			
			this.callback = callback;
		}
		
		@Override
		public void onCancel() {
			super.onCancel();
			
			callback.onInquiryError();
		}

		@Override
		public void onError(String error) {
			super.onError(error);
			
			callback.onInquiryError();
		}

		@Override
		public void onSuccess(TerminalInquiryResult result) {
			callback.onInquirySuccess(result);
		}
	}
	
	/**
	 * Same single-request guard as elsewhere: inquiry is dropped while loading is true, and the
	 * request runs on the looper of the constructing thread.
	 */
	private static class InquiryHandler implements Runnable{
		
		private final Callback callback;
		private final Context context;
		
		private boolean loading = false;
		private final Handler handler = new Handler();
		
		public InquiryHandler(Context context, Callback callback) {
			this.context = context;
			this.callback = callback;
		}

		public synchronized void finish() {
			loading = false;
		}

		public synchronized void inquiry(long delayMillis) {
			if (loading)
				return;
			
			loading = true;
			handler.postDelayed(this, delayMillis);
		}
		
		@Override
		public void run() {
			TerminalInquiryRequest request = new TerminalInquiryRequest(context);
			
			InquiryCallback callback = new InquiryCallback(context, this.callback);
			request.asyncExecute(callback);
		}
	}
	
	class ViewHandler extends BaseAdapter implements AdapterView.OnItemClickListener, PullDownRefreshView.OnPullDownRefreshListener{
		
		@InjectView(id = R.id.pay_service_list)
		private ListView listView;
		
		@InjectView(id = R.id.service_pull)
		private PullDownRefreshView pullDownRefreshView;
		
		private List<Terminal> list = new ArrayList<Terminal>();
		private LayoutInflater layoutInflater;
		
		private ViewCallback viewCallback;
		
		private Cache cache;
		
		public void updateData(){
			pullDownRefreshView.finishRefresh();
			// Passes false while the list is still empty, as on the call from the constructor, and
			// true once it holds rows.
			List<Terminal> terminals = cache.findTerminalAll(list.size()==0 ? false : true);
			// A null answer from the cache keeps the rows already shown.
			if (terminals != null) {
				list.clear();
				list.addAll(terminals);
				notifyDataSetChanged();
			}
		}
		
		public ViewHandler(Context context, View view,  ViewCallback viewCallback){
			Inject.init(this, view);
			
			listView.setAdapter(this);
			listView.setOnItemClickListener(this);
			layoutInflater = LayoutInflater.from(context);
			this.viewCallback = viewCallback;
			cache = CacheHelper.getInstance(context);
			pullDownRefreshView.setOnPullDownRefreshListener(this);
			pullDownRefreshView.setRectColor(view.getResources().getColor(R.color.head_background));
			// Called last, once cache and pullDownRefreshView are set, because updateData uses
			// both.
			updateData();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Terminal entity = list.get(position);
			Holder holder = null;
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.pay_app_other_item, parent, false);
				holder = new Holder(convertView);
				holder.update(entity);
				convertView.setTag(holder);
			}
			else{
				holder = (Holder) convertView.getTag();
			}
			holder.update(entity);
			return convertView;
		}
		
		@Override
		public void onPullDownRefresh() {
			viewCallback.onInquiry();		
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Terminal entity = list.get(position);
			// Tapping the already-selected terminal just closes. Any other row first switches the
			// cache's selection to its tid and then closes.
			if(entity.isSelectedGoodTerminal()){
				finish();
			}
			else{
				cache.updateGoodTerminalSwitch(entity.getTid());
				finish();
			}	
		}
	}
	
	/**
	 * Static, so it reaches only the row views injected into it and nothing in the activity.
	 */
	private static class Holder{
		
		@InjectView(id = R.id.item_name)
		TextView nameView;

		@InjectView(id = R.id.item_detail)
		TextView detailView;
		
		@InjectView(id = R.id.item_status)
		TextView statusView;
		
		@InjectView(id = R.id.item_avatar)
		ImageView avatarView;
		
		@InjectView(id = R.id.pay_gou)
		ImageView payGouView;
		
		public Holder(View view){
			Inject.init(this, view);
		}
		
		public void update(Terminal entity){
			
			nameView.setText(entity.getAlias());
			detailView.setText(entity.getSn());
			// Status 3 and 4 get their own badge; any other value is shown as online.
			switch (entity.getTerminalStatus()) {
			case 3:
				statusView.setBackgroundResource(R.drawable.status_power_off);
				statusView.setText(R.string.status_power_off);
				break;

			case 4:
				statusView.setBackgroundResource(R.drawable.status_offline);
				statusView.setText(R.string.status_offline);
				break;
				
			default:
				statusView.setBackgroundResource(R.drawable.status_online);
				statusView.setText(R.string.status_online);
				break;
			}
			
			// Statuses 3 and 4 use the plain icons, all others the _sel variants. Icon codes 1 to
			// 3 pick a specific image, and any other value falls back to the motorcycle image.
			if(entity.getTerminalStatus() == 3||entity.getTerminalStatus() == 4){
				switch (entity.getTerminalIcon()) {
				case 1:
					avatarView.setImageResource(R.drawable.iv_terminal_female);
					break;

				case 2:
					avatarView.setImageResource(R.drawable.iv_terminal_man);
					break;
					
				case 3:
					avatarView.setImageResource(R.drawable.iv_terminal_electrombile);
					break;
					
				default:
					avatarView.setImageResource(R.drawable.iv_terminal_motorcycle);
					break;
				}
			}
			else{
				switch (entity.getTerminalIcon()) {
				case 1:
					avatarView.setImageResource(R.drawable.iv_terminal_female_sel);
					break;

				case 2:
					avatarView.setImageResource(R.drawable.iv_terminal_man_sel);
					break;
					
				case 3:
					avatarView.setImageResource(R.drawable.iv_terminal_electrombile_sel);
					break;
					
				default:
					avatarView.setImageResource(R.drawable.iv_terminal_motorcycle_sel);
					break;
				}
			}
			
			// INVISIBLE rather than GONE keeps the tick's space, so rows line up whether or not
			// they are selected.
			if(entity.isSelectedGoodTerminal())
				payGouView.setVisibility(View.VISIBLE);
			else
				payGouView.setVisibility(View.INVISIBLE);	
		}
	}
	
}
