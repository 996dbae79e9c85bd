/*
 * Shows a site's download speed as a letter grade, a speed line, a detail text and a yellow arc
 * over a gauge image. onCreateView first looks for a speed passed in the fragment arguments. If
 * none came, it asks NetworkManager for one and fills the same views when the response arrives.
 * Both paths map the speed to a band, which sets the grade image, the detail text and draw360, the
 * arc's sweep in degrees, and then add a Rectangle view to the gauge layout. Rectangle reads
 * draw360 and mWidth from the fragment at draw time, so those fields must be set before the view
 * is added.
 */
package cn.lansarix.app.Fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.R;
import cn.lansarix.app.datas.SpeedData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSeoSpeedCheck extends VFragment implements View.OnClickListener {
	private ImageView SEO_Speed_Level_Photo;
	private ImageView SEO_SpeedCheck_Drawbale;
	private RelativeLayout relativeLayout;
	private LinearLayout SEO_SpeedCheck_Layout;
	private TextView SpeedCheck_Detail;
	private TextView SEO_Speed_Top_value;
	private String Web_spinnerbtn;
	private String SEO_SpeedCheck_Num_value = "";
	/**
	 * Parsed speed in kb/s; it chooses the band in both the argument path and the network path.
	 */
	private Float Speed_value_float;
	/**
	 * Sweep of the gauge arc in degrees, read by Rectangle.onDraw: 0, 90, 180, 270 or 360
	 * depending on the speed band.
	 */
	private int draw360;
	/**
	 * Screen width in pixels, used by Rectangle to pick the arc's stroke width.
	 */
	private int mWidth;
	private String checkspeed;
	private String changestring;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout holds the grade image, the gauge image, the speed line and the
		// detail text that both paths below write to.
		View rootView = inflater.inflate(R.layout.fragment_seo_speedcheck,
				container, false);

		SEO_Speed_Level_Photo = (ImageView) rootView
				.findViewById(R.id.SEO_Speed_Level);
		SEO_SpeedCheck_Drawbale = (ImageView) rootView
				.findViewById(R.id.SEO_SpeedCheck_Drawbale_);
		relativeLayout = (RelativeLayout) rootView
				.findViewById(R.id.SEO_SpeedCheck_RelativaLayout);
		SEO_SpeedCheck_Layout = (LinearLayout) rootView
				.findViewById(R.id.SEO_SpeedCheck_Layout);
		SpeedCheck_Detail = (TextView) rootView
				.findViewById(R.id.SpeedCheck_Detail);
		SEO_Speed_Top_value = (TextView) rootView
				.findViewById(R.id.SEO_Speed_Top_value);

		mWidth = getResources().getDisplayMetrics().widthPixels;
		changestring = getString(R.string.SpeedCheck_Description_Header);

		showProcess();
		Bundle bundle = getArguments();
		if (bundle != null) {
			Web_spinnerbtn = bundle.getString("Web_spinnerbtn");
			SEO_SpeedCheck_Num_value = bundle
					.getString("SEO_SpeedCheck_Num_value");
			Log.i("Web_spinnerbtn", Web_spinnerbtn);
			// A null value means no speed was passed; the else branch resets the field to the
			// literal "" so the network request below runs.
			if (SEO_SpeedCheck_Num_value != null) {

				Log.i("SpeedCheck_Num_value", SEO_SpeedCheck_Num_value);
				// A value that is not a number makes Float.valueOf throw NumberFormatException
				// here.
				Speed_value_float = Float.valueOf(SEO_SpeedCheck_Num_value);
				Log.i("Speed_value_float", String.valueOf(Speed_value_float));
				checkspeed = SEO_SpeedCheck_Num_value;

				// Bands: 0 or below gives no grade image and no arc view; (0,30] is D at 90
				// degrees, (30,60] C at 180, (60,90] B at 270, and anything above 90 A at a full
				// 360. For example 45 kb/s lands in the C band and draws a half circle.
				if (Speed_value_float <= 0) {
					draw360 = 0;
					SEO_Speed_Top_value.setText(getString(R.string.SpeedCheck_Speed)
							+ Speed_value_float + " kb/s");
					SpeedCheck_Detail.setText(R.string.SpeedCheck_DetailD);
				} else if (Speed_value_float <= 30 && Speed_value_float > 0) {
					Log.i("float30", String.valueOf(Speed_value_float));
					SEO_Speed_Level_Photo.setImageResource(R.drawable.word_d);
					draw360 = 90;
					SEO_Speed_Top_value.setText(getString(R.string.SpeedCheck_Speed)
							+ Speed_value_float + " kb/s");
					SpeedCheck_Detail.setText(R.string.SpeedCheck_DetailD);
					// Added only after draw360 is set, so the arc's first draw already uses this
					// band's sweep.
					relativeLayout.addView(new Rectangle(getActivity()));
				} else if (Speed_value_float > 30 && Speed_value_float <= 60) {
					Log.i("float30-60", String.valueOf(Speed_value_float));
					SEO_Speed_Level_Photo.setImageResource(R.drawable.word_c);
					draw360 = 180;
					SEO_Speed_Top_value.setText(getString(R.string.SpeedCheck_Speed)
							+ Speed_value_float + " kb/s");
					SpeedCheck_Detail.setText(R.string.SpeedCheck_DetailC);
					relativeLayout.addView(new Rectangle(getActivity()));
				} else if (Speed_value_float > 60 && Speed_value_float <= 90) {
					Log.i("float60-90", String.valueOf(Speed_value_float));
					SEO_Speed_Level_Photo.setImageResource(R.drawable.word_b);
					draw360 = 270;
					SEO_Speed_Top_value.setText(getString(R.string.SpeedCheck_Speed)
							+ Speed_value_float + " kb/s");
					SpeedCheck_Detail.setText(R.string.SpeedCheck_DetailB);
					relativeLayout.addView(new Rectangle(getActivity()));
				} else {
					Log.i("float90+", String.valueOf(Speed_value_float));
					SEO_Speed_Level_Photo.setImageResource(R.drawable.word_a);
					draw360 = 360;
					SEO_Speed_Top_value.setText(getString(R.string.SpeedCheck_Speed)
							+ Speed_value_float + " kb/s");
					SpeedCheck_Detail.setText(R.string.SpeedCheck_DetailA);
					relativeLayout.addView(new Rectangle(getActivity()));
				}

			} else {
				SEO_SpeedCheck_Num_value = "";
				Log.i("SpeedCheck_Num_value", "NULL");
			}
		}

		// Runs only when no speed came from the arguments, that is when the field still holds its
		// initial literal or was reset to it above.
		if (SEO_SpeedCheck_Num_value == "") {			
			NetworkManager.getInstance().getServices()
					.getDownloadSpeed(Web_spinnerbtn).enqueue(new Callback<SpeedData>() {
						@Override
						public void onResponse(Call<SpeedData> call, Response<SpeedData> response) {
							// No body on an error status; no views to fill once the page is left.
							if (response.body() != null && isAdded()) {
								// checkspeed keeps at most the first five characters, e.g.
								// "123.456" becomes "123.4".
								if (response.body().speed.length() > 5 ){
								checkspeed = response.body().speed.substring(0, 5);
								}
								// Parses the full speed string from the response, not the
								// shortened checkspeed.
								Speed_value_float = Float.valueOf(response.body().speed);
								Log.i("float", String.valueOf(Speed_value_float));

								// Same band mapping as the argument path, applied to the fetched
								// speed.
								if (Speed_value_float <= 0) {
									draw360 = 0;
									SEO_Speed_Top_value.setText(getString(R.string.SpeedCheck_Speed)
											+ String.valueOf(Speed_value_float) + " kb/s");
									SpeedCheck_Detail.setText(R.string.SpeedCheck_DetailD);
								} else if (Speed_value_float <= 30 && Speed_value_float > 0) {
									Log.i("float30", String.valueOf(Speed_value_float));
									SEO_Speed_Level_Photo.setImageResource(R.drawable.word_d);
									draw360 = 90;
									SEO_Speed_Top_value.setText(getString(R.string.SpeedCheck_Speed)
											+ String.valueOf(Speed_value_float) + " kb/s");
									SpeedCheck_Detail.setText(R.string.SpeedCheck_DetailD);
									relativeLayout.addView(new Rectangle(getActivity()));
								} else if (Speed_value_float > 30 && Speed_value_float <= 60) {
									Log.i("float30-60", String.valueOf(Speed_value_float));
									SEO_Speed_Level_Photo.setImageResource(R.drawable.word_c);
									draw360 = 180;
									SEO_Speed_Top_value.setText(getString(R.string.SpeedCheck_Speed)
											+ String.valueOf(Speed_value_float) + " kb/s");
									SpeedCheck_Detail.setText(R.string.SpeedCheck_DetailC);
									relativeLayout.addView(new Rectangle(getActivity()));
								} else if (Speed_value_float > 60 && Speed_value_float <= 90) {
									Log.i("float60-90", String.valueOf(Speed_value_float));
									SEO_Speed_Level_Photo.setImageResource(R.drawable.word_b);
									draw360 = 270;
									SEO_Speed_Top_value.setText(getString(R.string.SpeedCheck_Speed)
											+ String.valueOf(Speed_value_float) + " kb/s");
									SpeedCheck_Detail.setText(R.string.SpeedCheck_DetailB);
									relativeLayout.addView(new Rectangle(getActivity()));
								} else {
									Log.i("float90+", String.valueOf(Speed_value_float));
									SEO_Speed_Level_Photo.setImageResource(R.drawable.word_a);
									draw360 = 360;
									SEO_Speed_Top_value.setText(getString(R.string.SpeedCheck_Speed)
											+ String.valueOf(Speed_value_float) + " kb/s");
									SpeedCheck_Detail.setText(R.string.SpeedCheck_DetailA);
									relativeLayout.addView(new Rectangle(getActivity()));
								}

							}
						}

						@Override
						public void onFailure(Call<SpeedData> call, Throwable t) {
							// On failure only a log line is written, and the views keep what the
							// layout gives them.
							Log.i("faile", "faile");

						}
					});

		}
		hideProcess();

		return rootView;
	}

	/**
	 * Draws the gauge arc over the gauge image, sized from the fragment's screen width and swept
	 * by draw360.
	 */
	private class Rectangle extends View {

		public Rectangle(Context context) {
			super(context);
		}
		/**
		 * One Paint reused across draws; onDraw sets its colour, width and style again on each
		 * call.
		 */
		Paint paint = new Paint();

		@Override
		public void onDraw(Canvas canvas) {
			paint.setColor(Color.YELLOW);

			// Stroke width grows with screen width; e.g. 720px gives 38 and 1080px gives 48, while
			// widths under 240 reach the else branch and get 10.
			if (mWidth >= 240 && mWidth < 320) {
				paint.setStrokeWidth(15);
			} else if (mWidth >= 320 && mWidth < 480) {
				paint.setStrokeWidth(25);
			} else if (mWidth >= 480 && mWidth < 720) {
				paint.setStrokeWidth(35);
			} else if (mWidth >= 720 && mWidth < 1080) {
				paint.setStrokeWidth(38);
			} else if (mWidth >= 1080 && mWidth < 1440) {
				paint.setStrokeWidth(48);
			} else if (mWidth >= 1440 && mWidth < 1980) {
				paint.setStrokeWidth(52);
			} else if (mWidth >= 1980) {
				paint.setStrokeWidth(62);
			} else {
				paint.setStrokeWidth(10);
			}
			// STROKE paints only the outline, so drawArc with useCenter false draws a ring
			// segment, not a filled wedge.
			paint.setStyle(Paint.Style.STROKE);

			Log.i("width", String.valueOf(mWidth));
			Log.i("draw360", String.valueOf(draw360));
			Log.d("Left",
					String.valueOf(SEO_SpeedCheck_Drawbale.getLeft()));
			Log.d("Top", String.valueOf(SEO_SpeedCheck_Drawbale.getTop()));
			Log.d("Right",
					String.valueOf(SEO_SpeedCheck_Drawbale.getRight()));
			Log.d("Bottom",
					String.valueOf(SEO_SpeedCheck_Drawbale.getBottom()));
			Log.d("patop",
					String.valueOf(SEO_SpeedCheck_Layout.getPaddingTop()));
			Log.d("pabuttom",
					String.valueOf(SEO_SpeedCheck_Layout
							.getPaddingBottom()));

			// Arc bounds follow the gauge image, inset by 15px
			RectF rect = new RectF(SEO_SpeedCheck_Drawbale.getLeft() + 15,
					SEO_SpeedCheck_Drawbale.getTop() - SEO_SpeedCheck_Layout
							.getPaddingTop() + 15,
					SEO_SpeedCheck_Drawbale.getRight() - 15,
					SEO_SpeedCheck_Drawbale.getBottom() - SEO_SpeedCheck_Layout
							.getPaddingTop() - 15);
			
			// Sweep clockwise from the top by draw360 degrees
			canvas.drawArc(rect, 270, draw360, false, paint);
		}
	}

	@Override
	public void onClick(View v) {
	}
}
