/*
 * Shows the signed-in student's study profile: name and face picture come from shared preferences,
 * and the grade, scores, rank and a six-week chart come from two server requests. Both requests
 * reply through the shared `handler`, which routes each reply by the method name stored in its
 * bundle. The order is fixed: the ability request goes first, and a successful ability reply
 * always triggers the weekly request. The progress dialog opened in onCreateView closes on the
 * weekly reply or on any error reply. The three animations run on background threads and send each
 * step value to a Handler that updates its widget.
 */
package org.minotra.edu.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.minotra.edu.activity.PrizeShowActivity;
import org.minotra.edu.activity.WeekStudyIndexActivity;
import org.minotra.edu.android.App;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.LineChartInfo;
import org.minotra.edu.entity.MyLearnAbility;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.net.ImageLoadManager;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.util.SharedPreferenceUtil;
import org.minotra.edu.widget.CircleImageView;
import org.minotra.edu.widget.CircleProgressBar;
import org.minotra.edu.widget.ManaMySeekBar;
import org.minotra.edu.widget.ZheXianView;

public class MineStudyFragment extends BaseFragment implements
		View.OnClickListener {

	private Button prizeBtn;
	private LinearLayout weekStudyIndexLayout, allStudyIndexLayout;
	private ZheXianView zheXianView;
	private App app;
	private CircleImageView faceImageView;
	private TextView studentNameTv;
	private ImageView gradeImv, peopleImv;
	private TextView gradeNameTv;
	private ManaMySeekBar mSeekBar;
	private MyLearnAbility myLearnAbility;
	private TextView nextGradeNameTv;
	private TextView totalScoreTv;
	private TextView weekScoreTv;
	private CircleProgressBar circleProgressBar;
	private RatingBar ratingBar;
	private TextView depTorderTv;
	private TextView helpTv;

	/**
	 * Last x reported by the seek bar callback; the figure is moved by the difference from it, so
	 * it starts at 0 to match the figure's starting position.
	 */
	private int lastX = 0;

	/**
	 * Full URI of the face image, kept so the enlarged-photo dialog shows the same picture as the
	 * small avatar.
	 */
	private String studentImg;

	/**
	 * Receives the current progress as msg.what from startPeopleAnim's thread and applies it on
	 * the thread whose looper created this Handler.
	 */
	private Handler studyPeopleHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			mSeekBar.setProgress(msg.what);
		};
	};
	/**
	 * Receives whole-star ratings as msg.what from startRatingBarAnim's thread.
	 */
	private Handler ratingBarHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			ratingBar.setRating(msg.what);
		};
	};
	/**
	 * Receives circle progress values as msg.what from startCircleAnim's thread.
	 */
	private Handler circleAnimHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			circleProgressBar.setProgress(msg.what);
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_study_fragment, null);
		prizeBtn = (Button) view.findViewById(R.id.study_fragment_prize_show_btn);
		weekStudyIndexLayout = (LinearLayout) view.findViewById(R.id.mine_week_studyindex_layout);
		allStudyIndexLayout = (LinearLayout) view.findViewById(R.id.mine_week_allindex_layout);

		zheXianView = (ZheXianView) view.findViewById(R.id.mine_study_curve_zhexian_view);

		faceImageView = (CircleImageView) view.findViewById(R.id.mine_study_student_head_imv);
		studentNameTv = (TextView) view.findViewById(R.id.mine_study_student_name_tv);
		gradeImv = (ImageView) view.findViewById(R.id.mine_study_grade_imv);
		gradeNameTv = (TextView) view.findViewById(R.id.mine_study_grade_name_tv);
		mSeekBar = (ManaMySeekBar) view.findViewById(R.id.mine_study_progressbar);
		peopleImv = (ImageView) view.findViewById(R.id.mine_study_popple_imv);
		nextGradeNameTv = (TextView) view.findViewById(R.id.mine_study_next_grade_name_tv);
		totalScoreTv = (TextView) view.findViewById(R.id.mine_study_total_score_tv);
		weekScoreTv = (TextView) view.findViewById(R.id.mine_study_week_score_tv);
		circleProgressBar = (CircleProgressBar) view.findViewById(R.id.mine_study_circle_progressbar);
		ratingBar = (RatingBar) view.findViewById(R.id.mine_study_ratingbar);
		depTorderTv = (TextView) view.findViewById(R.id.mine_study_deptorder_tv);
		helpTv = (TextView) view.findViewById(R.id.mine_study_help_textview);
		

		// The figure's width is measured here because before layout getWidth would still return 0.
		mSeekBar.setViewWidth(getViewWidth(peopleImv));
		// Moves the figure along with the seek bar progress
		mSeekBar.setSeekBarProgressInterface(new ManaMySeekBar.SeekBarInterface() {
			@Override
			public void seekBarProgress(int x) {

				// The figure is shifted by the change in x, not placed at x. For example, lastX 0
				// and x 30 move it right by 30, and a following x of 45 moves it 15 more.
				int left = peopleImv.getLeft() + (x - lastX);
				int right = peopleImv.getRight() + (x - lastX);
				int top = peopleImv.getTop();
				int bottom = peopleImv.getBottom();

				peopleImv.layout(left, top, right, bottom);
				peopleImv.postInvalidate();
				lastX = x;
			}
		});

		// The figure's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) peopleImv.getBackground();
		animationDrawable.start();
		
		prizeBtn.setOnClickListener(this);
		weekStudyIndexLayout.setOnClickListener(this);
		allStudyIndexLayout.setOnClickListener(this);
		faceImageView.setOnClickListener(this);
		helpTv.setOnClickListener(this);
		// The dialog opens before any request is sent; learnAbilityWeekHandlerParseJson or the
		// error branch of `handler` closes it.
		showProgressDialog();
		initWidgetAndData();
		return view;
	}

	/**
	 * Sends 1, 2, … progressSize, one value every 100 ms, so 75 takes about 7.5 seconds; zero or
	 * less sends nothing. An interrupt skips the increment, so that step is retried.
	 */
	private void startPeopleAnim(final int progressSize) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				while (count < progressSize) {
					try {
						Thread.sleep(100);
						count++;
						studyPeopleHandler.sendEmptyMessage(count);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}
	
	/**
	 * Sends 1 to progressSize every 20 ms; an interrupt ends the whole loop.
	 */
	private void startCircleAnim(final int progressSize) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < progressSize; i++) {
						Thread.sleep(20);
						circleAnimHandler.sendEmptyMessage(i + 1);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sends 1 to ratingSize every 80 ms; an interrupt ends the whole loop.
	 */
	private void startRatingBarAnim(final int ratingSize) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < ratingSize; i++) {
						Thread.sleep(80);
						ratingBarHandler.sendEmptyMessage(i + 1);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// `app` must be set here, because onCreateView, which runs after onAttach, reads the
		// student and session ids from it.
		app = (App) getActivity().getApplication();
	}

	private void initWidgetAndData() {

		String studentName = SharedPreferenceUtil.getSPValue(getActivity(), "StudentName");
		studentImg = SharedPreferenceUtil.getSPValue(getActivity(), "Faceimg");
		
		studentNameTv.setText(studentName);
		// An empty stored path falls back to the bundled default drawable; otherwise the stored
		// relative path is appended to the server base URL.
		if (TextUtils.isEmpty(studentImg)) {
			studentImg = "drawable://" + R.drawable.people_default_bg;
		} else {
			studentImg = "http://home.campus.example:850/" + studentImg;
		}
		ImageLoadManager.getInstance(getActivity()).display(studentImg,faceImageView);
		callStudent_MyLearnAbility();
	}

	/**
	 * Chooses the badge for the level name. A name with no match leaves the image that
	 * updateActivity set beforehand, and only the last case ignores surrounding spaces.
	 */
	private void displayXueXiGrade() {
		String levelName = myLearnAbility.getLevelName();
		if (levelName.equals("新生")) {
			gradeImv.setBackgroundResource(R.drawable.xinsheng);
		} else if (levelName.equals("优秀学生")) {
			gradeImv.setBackgroundResource(R.drawable.youxiuxuesheng);
		} else if (levelName.equals("初级学霸")) {
			gradeImv.setBackgroundResource(R.drawable.chujixueba);
		} else if (levelName.equals("中级学霸")) {
			gradeImv.setBackgroundResource(R.drawable.zhongjixueba);
		} else if (levelName.equals("高级学霸")) {
			gradeImv.setBackgroundResource(R.drawable.gaojixueba);
		} else if (levelName.equals("初级学魔")) {
			gradeImv.setBackgroundResource(R.drawable.chujixuemo);
		} else if (levelName.equals("中级学魔")) {
			gradeImv.setBackgroundResource(R.drawable.zhongjixuemo);
		} else if (levelName.equals("高级学魔")) {
			gradeImv.setBackgroundResource(R.drawable.gaojixuemo);
		} else if (levelName.equals("究极学魔")) {
			gradeImv.setBackgroundResource(R.drawable.zhongjixuemo);
		} else if (levelName.trim().equals("无敌学神")) {
			gradeImv.setBackgroundResource(R.drawable.wudixueshen);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The onHiddenChanged reload is only done when the fragment becomes visible.
		if (!hidden) {
			// Reloads the face image each time the fragment is shown again, so a changed picture
			// appears; studentImg is kept for the enlarged-photo dialog, as in initWidgetAndData.
			studentImg = SharedPreferenceUtil.getSPValue(getActivity(),"Faceimg");
			studentImg = TextUtils.isEmpty(studentImg) ? "drawable://" + R.drawable.people_default_bg : "http://home.campus.example:850/" + studentImg;
			ImageLoadManager.getInstance(getActivity()).display(studentImg,faceImageView);
		}
	}

	/**
	 * Asks for the learning ability as of today; the reply reaches `handler` tagged
	 * "Student_MyLearnAbility".
	 */
	private void callStudent_MyLearnAbility() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		map.put("currDate", Constants.getNowFormatDate());
		HttpAPI.Student_MyLearnAbility(getActivity(), handler, map);
	}

	/**
	 * Asks for the first page of six weekly records for the line chart; the reply reaches
	 * `handler` tagged "Student_LearnAbilityByWeek".
	 */
	private void callStudent_LearnAbilityByWeek() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		map.put("currDate", Constants.getNowFormatDate());
		map.put("pageSize", "6");
		map.put("pageIndex", "1");

		HttpAPI.Student_LearnAbilityByWeek(getActivity(), handler, map);
	}

	private Handler handler = new Handler() {

		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			// A reply that arrives after the screen has closed is dropped.
			if (!isAdded()) {
				return;
			}
			// Only messages with what == 0 are parsed; any other value is ignored.
			if (msg.what == 0) {
				JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
				// A reply is treated as successful only when IsSucc is exactly "T"; any other
				// value shows the server error and closes the dialog.
				if (jsonObject.getString("IsSucc").equals("T")) {
					String methodName = msg.getData().getString("msg_bundle_code");
					if (methodName.equals("Student_MyLearnAbility")) {
						myLearnAbilityHandlerParseJson(jsonObject);
					} else if (methodName.equals("Student_LearnAbilityByWeek")) {
						learnAbilityWeekHandlerParseJson(jsonObject);
					}
				} else {
					dismissProgressDialog();
					Constants.disposeErrorMsg(getActivity(), jsonObject);
				}
			}
		}

	};

	/**
	 * Only the first element of "result" is used as the student's ability.
	 */
	private void myLearnAbilityHandlerParseJson(JSONObject jsonObject) {

		JSONArray jsonArray = jsonObject.getJSONArray("result");

		if (jsonArray != null && jsonArray.size() > 0) {
			myLearnAbility = JSONObject.parseObject(jsonArray.getJSONObject(0).toString(), MyLearnAbility.class);
			updateActivity();
		} else {
			// No ability yet: the weekly chart is still asked for, and its reply ends the loading.
			callStudent_LearnAbilityByWeek();
		}
	}

	private void learnAbilityWeekHandlerParseJson(JSONObject jsonObject) {
		
		dismissProgressDialog();
		
		JSONArray jsonArray = jsonObject.getJSONArray("result");
		// A missing "result" array gives a null list, which still reaches the chart, with a
		// maximum of 100.
		List<LineChartInfo> lineChartInfos = jsonArray == null ? null : JsonParse.parseJsonToLineChartList(jsonArray.toString());

		if (lineChartInfos != null) {
			// The order of the weeks is flipped before charting, so [a, b, c] is drawn as [c, b,
			// a].
			Collections.reverse(lineChartInfos);
		}
		if (lineChartInfos != null && lineChartInfos.size() > 0) {
			// The chart's top value is the highest weekly score, for example 30 for scores 12, 30
			// and 25.
			zheXianView.setWeekIndexMax(calcMaxNumber(lineChartInfos));
		} else {
			zheXianView.setWeekIndexMax(100);
		}

		zheXianView.setLineChartInfoList(lineChartInfos);

		zheXianView.invalidate();

	}

	/**
	 * Requires a non-empty list, because it starts from element 0; the caller checks the size
	 * first.
	 */
	private int calcMaxNumber(List<LineChartInfo> lineChartInfos) {
		int max = lineChartInfos.get(0).getScore();
		for (int i = 0; i < lineChartInfos.size(); i++) {
			if (max < lineChartInfos.get(i).getScore()) {
				max = lineChartInfos.get(i).getScore();
			}
		}
		return max;
	}

	private void updateActivity() {
		// A default badge is set first, so a level name that displayXueXiGrade does not know still
		// shows an image.
		gradeImv.setBackgroundResource(R.drawable.chujixueba);
		gradeNameTv.setText(myLearnAbility.getLevelName());
		float nowTotalScore = myLearnAbility.getTotalScore();
		float nextTotalScore = myLearnAbility.getTotalScore()+ myLearnAbility.getNextMargin();
		
		// This gives the share of the way to the next level. For example, a total of 300 with a
		// next margin of 100 gives 300 / 400 = 0.75, which is 75 animation steps. If both are 0
		// the result is NaN, which casts to 0 steps.
		float progressScore = (nowTotalScore / nextTotalScore);
		startPeopleAnim((int) (progressScore * 100));
		
		// cityBeater is used as a fraction. For example, 0.62 gives 62 circle steps and 6 stars,
		// because the casts cut off the fraction rather than rounding.
		startCircleAnim((int) (myLearnAbility.getCityBeater() * 100));
		startRatingBarAnim((int) (myLearnAbility.getCityBeater() * 10));
		nextGradeNameTv.setText(myLearnAbility.getNextLevelName());
		totalScoreTv.setText(myLearnAbility.getTotalScore() + "");
		weekScoreTv.setText(myLearnAbility.getWeekScore() + "");
		// Shows the rank with the number in red, through HTML font markup.
		depTorderTv.setText(Html.fromHtml("第<font color='#FF0000'>"
				+ myLearnAbility.getDepTorder() + "</font>名"));
		
		displayXueXiGrade();
		// The weekly request is made from here, or without an ability when the ability result is
		// empty. The progress dialog is dismissed once that weekly response arrives.
		callStudent_LearnAbilityByWeek();
	}

	private int getViewWidth(View v) {
		// An UNSPECIFIED spec lets the view report its natural width, free of any parent limit.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		return v.getMeasuredWidth();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.study_fragment_prize_show_btn:
			Intent intent = new Intent(getActivity(),PrizeShowActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_study_student_head_imv:
			showHeadImageViewDialog();
			break;
		// Both index rows open the same activity and differ only in the
		// "Learn_Ability_List_status" extra, "week" or "history".
		case R.id.mine_week_studyindex_layout:
			intent = new Intent(getActivity(), WeekStudyIndexActivity.class);
			intent.putExtra("Learn_Ability_List_status", "week");
			startActivity(intent);
			break;
		case R.id.mine_week_allindex_layout:
			intent = new Intent(getActivity(), WeekStudyIndexActivity.class);
			intent.putExtra("Learn_Ability_List_status", "history");
			startActivity(intent);
			break;
		case R.id.mine_study_help_textview:
			showHelpTextDialog();
			break;
		}
	}
	
	/**
	 * A plain notice dialog built from the help layout; its single button only closes it.
	 */
	private void showHelpTextDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		View helpView = getActivity().getLayoutInflater().inflate(R.layout.study_fragment_help_dialog_layout, null);
		builder.setView(helpView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Shows studentImg enlarged in a dialog, centred and as wide as the display; a tap outside or
	 * the back key closes it.
	 */
	private void showHeadImageViewDialog(){
		
		Dialog dialog=new Dialog(getActivity(), R.style.big_photo_dialog);
		ImageView imageView=new ImageView(getActivity());
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT);
		
		ImageLoadManager.getInstance(getActivity()).display(studentImg,imageView);
		
		dialog.setContentView(imageView,layoutParams);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();//设置宽度
		dialogWindow.setAttributes(lp);
		
	    dialog.show();
	}
}
