/*
 * Shows one post as a tabbed screen. The post id from the fragment arguments is used to look up
 * the post, its quiz questions and its ad category in Realm, and the same arguments are handed to
 * a post tab, an image tab and, only when questions exist, a quiz tab. Based on connectivity and
 * MainActivity.hasNoAds, the screen shows a targeted banner ad, a fallback house ad that opens the
 * store, or no ad at all. Each view creation also bumps a shared-preferences counter that
 * periodically offers a rating dialog. The Realm opened in onCreateView stays open for the view's
 * life and is closed in onDestroyView.
 */
package com.galletix.teachmeanatomy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.galletix.teachmeanatomy.realms.AdType;
import com.galletix.teachmeanatomy.realms.Post;
import com.galletix.teachmeanatomy.realms.Question;
import com.galletix.teachmeanatomy.utils.GlobalFunctions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * {@link Fragment} subclass.
 * Use the {@link ActivityPostDetail#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ActivityPostDetail extends Fragment
{
	/**
	 * Tab indices follow the addTab order: 0 is the post, 1 the images, and 2 the quiz when it is
	 * present.
	 */
	private FragmentTabHost mTabHost;
	/**
	 * Custom indicator views are kept as fields so the tab listener can recolor them: the selected
	 * tab's icon and text get colorAccent, and the others get black icons and grey text.
	 */
	private View tabViewPost, tabViewImage, tabViewQuiz;
	private GlobalFunctions globalFunctions;
	private AdType adType;
	/**
	 * Opened only when a nonzero id is given, since the questions result depends on it staying
	 * open; it is closed in onDestroyView.
	 */
	private Realm realm;

	// newInstance constructor for creating fragment with arguments
	public static ActivityPostDetail newInstance()
	{
		// The arguments start empty; a caller puts an int "id" (and a "title", which the image tab
		// reads) into them, otherwise id stays 0 and no post is loaded.
		ActivityPostDetail fragment = new ActivityPostDetail();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.activity_post_detail, container, false);
		mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		final LinearLayout linearAdsNoInternet = (LinearLayout) view.findViewById(R.id.linearAdsNoInternet);
		RealmResults<Question> questions = null;
		globalFunctions = new GlobalFunctions();
		final Context context = getContext();
		// Runs the rating counter on every view creation, including when the view is recreated.
		savePreferences(getContext());

		int id = 0;
		Bundle bundle = this.getArguments();
		if(bundle != null)
		{
			id = bundle.getInt("id");
		}

		// An id of 0 means no post was given: no Realm is opened, questions stays null and the
		// quiz tab is left out.
		if (id != 0)
		{
			realm = Realm.getDefaultInstance();
			questions = realm.where(Question.class).equalTo("postId", id).findAll();
			Post post = realm.where(Post.class).equalTo("postId", id).findFirst();

			if(post != null)
			{
				// The post's ad category name is matched against AdType names; when nothing
				// matches, null is passed to clear the ad type.
				adType = realm.where(AdType.class).equalTo("name", post.getAdCategory()).findFirst();
				if(adType != null)
				{

					globalFunctions.setAdType(adType.getCode(), context);
				}
				else
				{
					globalFunctions.setAdType(null, context);
				}
			}
		}

		final PublisherAdView mPublisherAdView = (PublisherAdView) view.findViewById(R.id.publisherAdView);

		// Three cases: online with ads allowed requests a banner; offline with ads allowed shows
		// the local fallback ad at once; offline with ads disabled hides both ad views.
		if(isNetworkAvailable(getActivity()))
		{
			if (! MainActivity.hasNoAds(getActivity()))
			{
				mPublisherAdView.setAdSizes(AdSize.BANNER);
				PublisherAdRequest adRequest;
				if(adType != null)
				{
					// With a known category the request carries the AdType code under the "ims1"
					// key. adType is set only when a post was found, so otherwise an untargeted
					// request is sent.
					adRequest = new PublisherAdRequest.Builder().addCustomTargeting("ims1", adType.getCode()).build();
				}
				else
				{
					adRequest = new PublisherAdRequest.Builder().build();
				}
				mPublisherAdView.loadAd(adRequest);

				// On a load failure the banner is swapped for the fallback image, and the fallback
				// block is made to open the store through MainActivity.
				mPublisherAdView.setAdListener(new AdListener()
				{
					@Override
					public void onAdFailedToLoad(int errorCode)
					{
						super.onAdFailedToLoad(errorCode);
						ImageView adHolder = (ImageView) view.findViewById(R.id.adHolderQuiz);
						globalFunctions.loadDefaultAd(adHolder, getContext(), 0);
						mPublisherAdView.setVisibility(View.GONE);
						linearAdsNoInternet.setVisibility(View.VISIBLE);
						linearAdsNoInternet.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Activity activity = getActivity();
								try
								{
									// Outside MainActivity the click does nothing; any exception
									// from launchStore becomes a short toast.
									if (activity instanceof MainActivity)
									{
										MainActivity mainActivity = (MainActivity) activity;
										mainActivity.launchStore();
									}

								} catch (Exception e)
								{
									Toast.makeText(activity, "Error launching purchase.", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
			}
			else
			{
				mPublisherAdView.setVisibility(View.GONE);
				linearAdsNoInternet.setVisibility(View.GONE);
			}
		}

		else if(! MainActivity.hasNoAds(getContext()))
		{
			final ImageView adHolder = (ImageView) view.findViewById(R.id.adHolderQuiz);
			globalFunctions.loadDefaultAd(adHolder, getContext(), 0);
			mPublisherAdView.setVisibility(View.GONE);
			linearAdsNoInternet.setVisibility(View.VISIBLE);
			linearAdsNoInternet.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Activity activity = getActivity();
					try
					{
						if (activity instanceof MainActivity)
						{
							MainActivity mainActivity = (MainActivity) activity;
							mainActivity.launchStore();
						}

					} catch (Exception e)
					{
						Toast.makeText(activity, "Error launching purchase.", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		else if (MainActivity.hasNoAds(getContext()))
		{
			mPublisherAdView.setVisibility(View.GONE);
			linearAdsNoInternet.setVisibility(View.GONE);
		}

		// setup must run before addTab; the tab fragments are placed in the tabcontent container
		// and managed by the child fragment manager.
		mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
		tabViewPost = LayoutInflater.from(getContext()).inflate(R.layout.tab_post, null);
		tabViewImage = LayoutInflater.from(getContext()).inflate(R.layout.tab_images, null);
		tabViewQuiz = LayoutInflater.from(getContext()).inflate(R.layout.tab_quiz, null);
		TabHost.TabSpec spec1 = mTabHost.newTabSpec("tab_id1");
		TabHost.TabSpec spec2 = mTabHost.newTabSpec("tab_id2");
		TabHost.TabSpec spec3 = mTabHost.newTabSpec("tab_id3");

		spec1.setIndicator(tabViewPost);
		spec2.setIndicator(tabViewImage);
		spec3.setIndicator(tabViewQuiz);

		// Every tab gets the same arguments bundle, so each tab fragment reads the same post id.
		mTabHost.addTab(spec1, ActivityPostWebView.class, bundle);
		mTabHost.addTab(spec2, ActivityPostImage.class, bundle);

		// Because the quiz is added only when questions exist, the tab count shows whether it is
		// there: more than 2 tabs means tab 2 is the quiz.
		if(questions != null && questions.size() > 0)
		{
			mTabHost.addTab(spec3, ActivityPostQuiz.class, bundle);
		}

		// The change listener is registered afterwards, so the initially selected post tab is
		// highlighted by hand here.
		if (mTabHost.getCurrentTab() == 0)
		{
			ImageView imageTab = (ImageView) tabViewPost.findViewById(R.id.imageTabPost);
			imageTab.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
			TextView txtTab = (TextView) tabViewPost.findViewById(R.id.textTabPost);
			txtTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
		}

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String s)
			{

				// Images selected: the quiz indicator is reset only if that tab exists, then
				// images gets the accent and the post indicator is reset.
				if (mTabHost.getCurrentTab() == 1)
				{
					if (mTabHost.getTabWidget().getTabCount() > 2)
					{
						ImageView imageTab = (ImageView) tabViewQuiz.findViewById(R.id.imageTabQuiz);
						imageTab.setColorFilter(Color.parseColor("#000000"));
						TextView txtTab = (TextView) tabViewQuiz.findViewById(R.id.txtTabQuiz);
						txtTab.setTextColor(Color.parseColor("#808080"));
					}

					ImageView imageTab = (ImageView) tabViewImage.findViewById(R.id.imageTabImages);
					ImageView imageTab1 = (ImageView) tabViewPost.findViewById(R.id.imageTabPost);
					TextView txtTab1 = (TextView) tabViewPost.findViewById(R.id.textTabPost);
					TextView txtTab = (TextView) tabViewImage.findViewById(R.id.txtTabImages);
					imageTab.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
					imageTab1.setColorFilter(Color.parseColor("#000000"));
					txtTab.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
					txtTab1.setTextColor(Color.parseColor("#808080"));
				}

				// Quiz selected: both other indicators go black and grey, and the quiz gets the
				// accent.
				if (mTabHost.getCurrentTab() == 2)
				{
					ImageView imageTab = (ImageView) tabViewQuiz.findViewById(R.id.imageTabQuiz);
					ImageView imageTab1 = (ImageView) tabViewPost.findViewById(R.id.imageTabPost);
					ImageView imageTab2 = (ImageView) tabViewImage.findViewById(R.id.imageTabImages);

					imageTab1.setColorFilter(Color.parseColor("#000000"));
					imageTab2.setColorFilter(Color.parseColor("#000000"));
					imageTab.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));

					TextView txtTab = (TextView) tabViewQuiz.findViewById(R.id.txtTabQuiz);
					final TextView txtTab1 = (TextView) tabViewImage.findViewById(R.id.txtTabImages);
					final TextView txtTab2 = (TextView) tabViewPost.findViewById(R.id.textTabPost);
					txtTab1.setTextColor(Color.parseColor("#808080"));
					txtTab2.setTextColor(Color.parseColor("#808080"));
					txtTab.setTextColor(getResources().getColor(R.color.colorAccent));
				}

				if (mTabHost.getCurrentTab() == 0)
				{
					if (mTabHost.getTabWidget().getTabCount() > 2)
					{
						// In this branch the quiz indicator is fetched from the tab widget at
						// index 2 rather than from the field.
						View tabViewQuiz = mTabHost.getTabWidget().getChildTabViewAt(2);
						ImageView imageTab = (ImageView) tabViewQuiz.findViewById(R.id.imageTabQuiz);
						imageTab.setColorFilter(Color.parseColor("#000000"));
						TextView txtTab = (TextView) tabViewQuiz.findViewById(R.id.txtTabQuiz);
						txtTab.setTextColor(Color.parseColor("#808080"));
					}
					ImageView imageTab = (ImageView) tabViewPost.findViewById(R.id.imageTabPost);
					ImageView imageTab1 = (ImageView) tabViewImage.findViewById(R.id.imageTabImages);

					imageTab.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
					imageTab1.setColorFilter(Color.parseColor("#000000"));
					TextView txtTab = (TextView) tabViewPost.findViewById(R.id.textTabPost);
					TextView txtTab1 = (TextView) tabViewImage.findViewById(R.id.txtTabImages);

					txtTab.setTextColor(getResources().getColor(R.color.colorAccent));
					txtTab1.setTextColor(Color.parseColor("#808080"));
				}
			}
		});

		return view;
	}

	/**
	 * Adds one to the persisted "times" counter per call, then checks whether the rating prompt is
	 * due. apply updates the in-memory preferences at once, so launchRateUs reads the new value.
	 */
	private void savePreferences(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		int times = prefs.getInt("times", 0);
		times++;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("times", times);
		editor.apply();

		launchRateUs(context);
	}

	private void launchRateUs(final Context context)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		Log.v("PREFERENCES RATE", "" + prefs.getInt("times", 0));

		// The dialog shows only on an exact count of 10. For example, the tenth view creation
		// after a reset shows it and sets the counter back to 0, so the next prompt comes ten
		// views later. Once "Don't show again" sets noMore, the counter is never reset and keeps
		// growing.
		if(prefs.getInt("times", 0) == 10  && ! prefs.getBoolean("noMore", false))
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("times", 0);
			editor.apply();

			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle("Please rate");
			alert.setIcon(R.drawable.icon);
			alert.setMessage("Thanks for using this free app. Please take a moment to rate it.");

			alert.setNegativeButton("Rate it", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Opens the store listing for this app's own package; if no app handles the
					// store scheme, the same listing is opened over HTTP instead.
					String appName = context.getPackageName();

					try
					{
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
					} catch (ActivityNotFoundException anfe)
					{
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
					}
				}
			});

			alert.setPositiveButton("Later", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					//Cancel
				}
			});

			alert.setNeutralButton("Don't show again", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("noMore", true);
					editor.apply();
				}
			});

			alert.show();
		}
	}

	/**
	 * Closes the Realm opened in onCreateView; the questions result and Realm objects from it must
	 * not be used after this.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if(realm != null)
		{
			realm.close();
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		onDestroy();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		System.gc();
	}

	/**
	 * Returns false when there is no active network, otherwise whether that network reports being
	 * connected.
	 */
	public boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connectivityManager
				= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
