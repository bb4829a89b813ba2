/*
 * Shows the images of one post in a swipeable pager. The post id from the arguments selects a Post
 * in Realm, its stored content is decoded into HTML, and every img tag found by a regular
 * expression is added to a list shared with the pager adapter. The list and adapter are created
 * once in onCreate and refilled in onViewCreated. When the fragment is hosted by MainActivity and
 * a post is found, onViewCreated also logs a content-selection analytics event.
 */
package com.galletix.teachmeanatomy;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galletix.teachmeanatomy.adapters.MyPagerAdapter;
import com.galletix.teachmeanatomy.realms.Post;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ActivityPostImage#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ActivityPostImage extends Fragment
{

	/**
	 * Shared with pagerAdapter by reference; extractImages clears and refills it in place, so the
	 * adapter sees the new items after notifyDataSetChanged.
	 */
	private ArrayList<String> images;
	private MyPagerAdapter pagerAdapter;

	// newInstance constructor for creating fragment with arguments
	public static ActivityPostImage newInstance()
	{
		ActivityPostImage fragment = new ActivityPostImage();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		images = new ArrayList<>();
		pagerAdapter = new MyPagerAdapter(getActivity(), images);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.activity_post_image, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		TextView txtTitle = (TextView) view.findViewById(R.id.txtActivityBrowseTitle);

		int id = 0;
		Post post = null;
		String html = "";

		// Matches a whole img tag whose src value is quoted; for example <img class="x"
		// src="a.png"> matches, while a tag with an unquoted src does not.
		Pattern regExpImage = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");

		// This Realm is local to the method and is closed at its end, after the post content has
		// been copied into a String.
		Realm realm = Realm.getDefaultInstance();
		Bundle bundle = this.getArguments();

		if(bundle != null)
		{
			id = bundle.getInt("id");
			// The title comes from the arguments, not from the post, so it is shown even when no
			// post is found.
			txtTitle.setText(bundle.getString("title"));
		}

		if(id != 0)
		{
			post = realm.where(Post.class).equalTo("postId", id).findFirst();
		}

		//firebase analytics
		Activity activity = getActivity();
		if(activity instanceof MainActivity && post != null)
		{
			Bundle mBundle = new Bundle();
			mBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "POSTID:" +post.getPostId());
			mBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "POSTGALLERY:" + post.getTitle());
			mBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "POSTWEBVIEW:" + post.getTitle());
			mBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SCREEN~POSTGALLERY:" + post.getTitle());
			mBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SCREEN~POSTWEBVIEW:" + post.getTitle());
			MainActivity mainActivity = (MainActivity) activity;
			mainActivity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, mBundle);
		}

		if(post != null)
		{
			try
			{
				// Post content is stored URL-encoded: "+" is a space and is replaced before decoding
				// so that a decoded "%2B" stays a plus sign. It is decoded as UTF-8, and U+FFFD
				// replacement characters are turned into spaces.
				html = post.getContent().replace("+", " ");
				html = URLDecoder.decode(html, "UTF-8");
				html = html.replace("\ufffd", " ");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		// Empty html means no post was found, so the list keeps whatever it held before and the
		// pager shows that.
		if(! html.equals(""))
		{
			extractImages(html, regExpImage);
		}

		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
		realm.close();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		Log.v("DETACHING", "DETACHING");
		onDestroy();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		System.gc();
	}

	private void extractImages(String html, Pattern regExpImage)
	{
		try
		{
			Matcher matcherImage = regExpImage.matcher(html);

			images.clear();
			while(matcherImage.find())
			{
				// group() returns the whole matched tag, not the captured src, so the adapter
				// receives full tag strings such as <img src="a.png">.
				String imageTag = matcherImage.group();
				images.add(imageTag);
			}
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
	}
}
