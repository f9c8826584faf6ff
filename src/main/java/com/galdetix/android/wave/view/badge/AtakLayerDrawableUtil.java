package com.galdetix.android.wave.view.badge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import atakplugin.wave.BadgeDrawable;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.wave.plugin.R;

import java.util.HashMap;

public class AtakLayerDrawableUtil extends BroadcastReceiver {
	
	private Context context;
	
	private final HashMap<String, String> badgeStrings;
	private final AtakBroadcast.DocumentedIntentFilter intentFilter;
	private static AtakLayerDrawableUtil instance;
	
	private AtakLayerDrawableUtil(final Context pluginContext){
		this.context = pluginContext;
		this.badgeStrings = new HashMap<>();
		this.intentFilter = new AtakBroadcast.DocumentedIntentFilter();
		AtakBroadcast.getInstance().registerReceiver(this, intentFilter);
	}

	public synchronized static AtakLayerDrawableUtil getInstance(final Context context) {
		if(instance == null)
			instance = new AtakLayerDrawableUtil(context);
		else
			instance.context = context;
		return instance;
	}

	/**
	 * Static method that changes the badge level
	 * @param context context used to create a new badge drawable
	 * @param layerDrawable layer drawable holding the badge layer
	 * @param l badge value
	 */
	public static void applyBadge(final Context context, final LayerDrawable layerDrawable, final int l) {
		BadgeDrawable badge;
		final Drawable reuse = layerDrawable.findDrawableByLayerId(R.id.ic_badge);
		if (reuse != null && reuse instanceof BadgeDrawable) {
			badge = (BadgeDrawable) reuse;
		} else {
			badge = new BadgeDrawable(context);
		}

		badge.setCount(l);
		
		//mutate our Layer Drawable
		layerDrawable.mutate();
		//set the BadgeDrawable on top of a layer in the LayerDrawable
		layerDrawable.setDrawableByLayerId(R.id.ic_badge, badge);
	}
	
	//registers the receiver for an additional action
	public synchronized void registerAction(final String action){
		if(!intentFilter.hasAction(action)){
			//re-register with new action
			AtakBroadcast.getInstance().unregisterReceiver(this);
			intentFilter.addAction(action);
			AtakBroadcast.getInstance().registerReceiver(this, intentFilter);
		}
	}

	/**
	 * Unregisters the broadcast receiver.
	 */
	public void unregister() {
		try {
			AtakBroadcast.getInstance().unregisterReceiver(this);
		}catch(Exception e){}
	}

	//get int value of the badge string for action
	public int getBadgeValue(final String action){
		int value = 0;
		if(badgeStrings != null){
			final String s = badgeStrings.get(action);
			if(s != null && !s.isEmpty())
				value = Integer.parseInt(s);
		}
		return value;
	}
	
	//get the badge string for action
	public String getBadgeString(final String action){
		if(badgeStrings != null)
			return badgeStrings.get(action);
		return "";
	}
	
	//set the layer drawable with a badge integer
	public void setBadge(final LayerDrawable layerDrawable, final int value){
		BadgeDrawable badge;
		final Drawable reuse = layerDrawable.findDrawableByLayerId(R.id.ic_badge);
		if(reuse != null && reuse instanceof BadgeDrawable)
			badge = (BadgeDrawable) reuse;
		else
			badge = new BadgeDrawable(context);
		badge.setCount(value);
		//mutate our Layer Drawable
		layerDrawable.mutate();
		//set the BadgeDrawable on top of a layer in the LayerDrawable
		layerDrawable.setDrawableByLayerId(R.id.ic_badge, badge);
	}
	
	//set the badge view with a attachment drawable and badge integer
	public void setBadgeWithAttachment(final LayerDrawable layerDrawable, final Drawable drawable, final int value){
		BadgeDrawable badge;
		final Drawable reuse = layerDrawable.findDrawableByLayerId(R.id.ic_badge);
		if(reuse != null && reuse instanceof BadgeDrawable)
			badge = (BadgeDrawable) reuse;
		else
			badge = new BadgeDrawable(context);
		badge.setCount(value);
		//mutate our Layer Drawable
		layerDrawable.mutate();
		//set the BadgeDrawable on top of a layer in the LayerDrawable
		layerDrawable.setDrawableByLayerId(R.id.ic_badge, badge);
		if(drawable != null)
			layerDrawable.setDrawableByLayerId(R.id.attachment_base, drawable);
	}
	
	//set the badge view with a drawable, badge integer, and scale
	public void setBadgeWithScale(final LayerDrawable layerDrawable, final Drawable drawable, final int value, final float scale){
		BadgeDrawable badge = null;
		final Drawable reuse = layerDrawable.findDrawableByLayerId(R.id.ic_badge);
		if(reuse != null && reuse instanceof BadgeDrawable)
			badge = (BadgeDrawable) reuse;
		else
			badge = new BadgeDrawable(context);
		badge.setCountAndScale(value, scale);
		//mutate our Layer Drawable
		layerDrawable.mutate();
		//set the BadgeDrawable on top of a layer in the LayerDrawable
		layerDrawable.setDrawableByLayerId(R.id.ic_badge, badge);
		if(drawable != null)
			layerDrawable.setDrawableByLayerId(R.id.attachment_base, drawable);
	}

	//set the badge view with a drawable, badge integer, and talking flag
	public void setBadgeWithVisibility(final LayerDrawable layerDrawable, final Drawable drawable, final int value, final boolean isTalking){
		BadgeDrawable badge = null;
		final Drawable reuse = layerDrawable.findDrawableByLayerId(R.id.ic_badge);
		if(reuse != null && reuse instanceof BadgeDrawable)
			badge = (BadgeDrawable) reuse;
		else
			badge = new BadgeDrawable(context);
		badge.setCountAndTalking(value, isTalking);
		//mutate our Layer Drawable
		layerDrawable.mutate();
		//set the BadgeDrawable on top of a layer in the LayerDrawable
		layerDrawable.setDrawableByLayerId(R.id.ic_badge, badge);
		if(drawable != null)
			layerDrawable.setDrawableByLayerId(R.id.attachment_base, drawable);
	}
	
	//store the badge string for action
	public void setBadgeString(final String action, final String badgeString){
		if(action != null && !action.isEmpty() && badgeString != null)
			badgeStrings.put(action, badgeString);
	}
	
	@Override
	public void onReceive(final Context c, final Intent i) {
		if(badgeStrings != null){
			final String s = i.getStringExtra("badge_string");
			if(s != null)
				badgeStrings.put(i.getAction(), s);
		}
	}
}
