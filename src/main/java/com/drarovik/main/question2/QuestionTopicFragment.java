/*
 * Renders one chapter-practice question into a cached view and grades the user's taps on its
 * option rows. onCreateView restores the question and its 1-based number from the fragment
 * arguments and fills up to six rows, A to F, from the options list. It then picks a layout and
 * click handlers by the type string: "1" single choice, "2" or "3" multiple choice, "4"
 * true/false, "5" reveal on a button, and "6" a pager of child questions. All handlers share
 * correctLetters, userLetters, correctFlag, the two counters and answeredMap, which locks the
 * question once it is graded. A SaveQuestionState event, received only while the view exists,
 * moves the child pager on by one page.
 */
package com.drarovik.main.question2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.event.SaveQuestionState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.RichText;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 章节练习题目页面
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class QuestionTopicFragment extends Fragment {
	// The question being shown. The two-argument constructor, or the saved arguments in
	// onCreateView, replace this empty default before any view reads it. Handlers read its answer,
	// options, analysis and type, and mark it with setIsSelect("0") once the user has answered.
	private ChapterHomeworkResult homework = new ChapterHomeworkResult();
	// Given an adapter only for type "6" questions, where it pages through homework.children;
	// handMapEvent also reads and moves it.
	private ViewPager pager;
	private View rootView;
	// Rows A to F stand for options index 0 to 5; every loop and handler below uses this same
	// letter-to-index mapping.
	private LinearLayout optionALayout, optionBLayout, optionCLayout,optionDLayout, optionELayout, optionFLayout, pagerLayout;
	// The images take per-letter drawables: those ending in 2 mark a right option and those ending
	// in 1 mark a wrong pick by the user.
	private ImageView optionAImage, optionBImage, optionCImage, optionDImage, optionEImage,optionFImage;
	// Rich-text views for the stem, the option texts, the analysis and the letters of the right
	// options; the user's own letters go to the plain yourAnswerText instead.
	private RichText optionAText, optionBText, optionCText,optionDText, optionEText, titleText , analysisText , answerText, optionFText;
	private LinearLayout analysisLayout;
	private TextView yourAnswerText;
	// Built only for a type "6" question that has at least one child.
	private ChapterPagerAdapter pagerAdapter;
	// Shown and given a listener only for type "5" questions.
	private Button checkDetailsButton;
	// Starts as "1". Every grading path rewrites it: "1" after a right pick, "0" after a wrong
	// one. Only the multi-choice wrong path copies it into answerRecords.
	String correctFlag = "1";// 正确错误标记
	// Set by the constructor to the list index plus one and used as the only key of answeredMap
	// and answerRecords, so each fragment instance works with one key.
	private int position;// 题目序号
	// Every increment sits in a branch that also locks the question in answeredMap under position,
	// so the count rises at most once per fragment instance.
	int wrongCount=0;//错误的个数
	// Only the multi-choice handlers raise it, once for each right row picked (a row picked
	// again is not counted).
	int correctCount=0;//正确的个数
	// Comma-joined letters of the right options, shown in answerText, for example "A,C". The loops
	// leave a trailing comma, which is cut before display. In multi-choice mode each tap first
	// resets it to empty.
	String correctLetters = "";
	// Comma-joined letters the user picked, shown in yourAnswerText. In multi-choice mode it grows
	// with each accepted tap, and its contains check blocks picking the same row twice.
	String userLetters = "";
	
	/**
	 * 缓存是否作答过题目,防止点击过多选项
	 */
	private Map<Integer, Boolean> answeredMap = new HashMap<Integer, Boolean>();
	// Written only by the multi-choice handlers, under position, with the value of correctFlag
	// ("0") when a wrong row is picked.
	private Map<Integer, String> answerRecords = new HashMap<Integer, String>(); 

	// Leaves position at 0 and homework as the empty default until onCreateView reads the
	// arguments, which a fragment rebuilt by the system keeps.
	public QuestionTopicFragment() {
	}
	
	
	// Runs on the main thread because it moves the ViewPager. It only acts when the event reports
	// a saved state. The fragment is registered from onCreateView to onDestroyView, so pager and
	// homework.children, read here, are set.
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handMapEvent(SaveQuestionState state) {
		if (state.isSaved) {
			// EventBus delivers the event to every registered instance, so each question fragment
			// whose view exists steps its own pager.
			int index = pager.getCurrentItem();
			// The pager stops at the last child. Example: with three children and page 1 showing,
			// index becomes 2 and the pager moves there. On page 2, the last, nothing moves.
			if (index != homework.children.size() - 1) {
				pager.setCurrentItem(++index);
			}
		}
	}


	// Builds the fragment for one list entry and also stores both values in the arguments Bundle.
	// A fragment that the system re-creates comes back through the no-argument constructor with
	// only its arguments, and onCreateView reads them then.
	public QuestionTopicFragment(int position, ChapterHomeworkResult homework) {
		// Example: list index 2 becomes number 3, so the title reads "3." followed by the content.
		// For any non-negative index the number is at least 1, which tells onCreateView not to
		// read the arguments again.
		this.position = position + 1;
		this.homework = homework;
		Bundle args = new Bundle();
		args.putInt("position", this.position);
		// putSerializable takes a Serializable, so ChapterHomeworkResult has to implement it for
		// this class to compile.
		args.putSerializable("homework", homework);
		setArguments(args);
	}

	// Builds or reuses the view, binds every widget, fills the title and rows, then installs the
	// click handlers for the question type. It runs again each time the view is re-created. The
	// widgets are re-bound and the handlers re-installed on the cached rootView, while
	// answeredMap, the counters and the letter fields keep their values.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A position of 0 means the no-argument constructor ran, so both values come from the
		// arguments. getInt yields 0 when the key is absent, which leaves position at 0.
		if (position == 0 && getArguments() != null) {
			position = getArguments().getInt("position");
			// The cast holds because the two-argument constructor stores a ChapterHomeworkResult
			// under this key.
			homework = (ChapterHomeworkResult) getArguments().getSerializable("homework");
		}
		// Paired with the unregister in onDestroyView. The isRegistered check stops a later pass
		// through onCreateView from registering the same subscriber a second time.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// The view is inflated only on the first call and reused after that, so anything drawn
		// into it, such as highlighted rows, survives view re-creation. With a null parent the
		// inflater does not apply the layout root's own layout parameters.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.layout_quuestio_topic, null);
		}

		titleText = (RichText) rootView.findViewById(R.id.tv_name);
		// Number, dot, then the stem. Example: list index 2 gives "3." followed by
		// homework.content.
		titleText.setRichText(position + "." + homework.content);

		// All six rows are looked up whatever the type; later code decides which of them show.
		optionALayout = (LinearLayout) rootView
				.findViewById(R.id.activity_prepare_test_layout_a);

		optionBLayout = (LinearLayout) rootView
				.findViewById(R.id.activity_prepare_test_layout_b);

		optionCLayout = (LinearLayout) rootView
				.findViewById(R.id.activity_prepare_test_layout_c);

		optionDLayout = (LinearLayout) rootView
				.findViewById(R.id.activity_prepare_test_layout_d);

		optionELayout = (LinearLayout) rootView
				.findViewById(R.id.activity_prepare_test_layout_e);

		optionFLayout = (LinearLayout) rootView
				.findViewById(R.id.activity_prepare_test_layout_f);

		// The marker image beside each row, repainted by the handlers to show right and wrong
		// picks.
		optionAImage = (ImageView) rootView
				.findViewById(R.id.vote_submit_select_image_a);

		optionBImage = (ImageView) rootView
				.findViewById(R.id.vote_submit_select_image_b);

		optionCImage = (ImageView) rootView
				.findViewById(R.id.vote_submit_select_image_c);

		optionDImage = (ImageView) rootView
				.findViewById(R.id.vote_submit_select_image_d);

		optionEImage = (ImageView) rootView
				.findViewById(R.id.vote_submit_select_image_e);

		optionFImage = (ImageView) rootView
				.findViewById(R.id.vote_submit_select_image_f);

		// The option texts, filled from options[0..5] or, for type "4", with fixed true and false
		// wording.
		optionAText = (RichText) rootView
				.findViewById(R.id.vote_submit_select_text_a);

		optionBText = (RichText) rootView
				.findViewById(R.id.vote_submit_select_text_b);

		optionCText = (RichText) rootView
				.findViewById(R.id.vote_submit_select_text_c);

		optionDText = (RichText) rootView
				.findViewById(R.id.vote_submit_select_text_d);

		optionEText = (RichText) rootView
				.findViewById(R.id.vote_submit_select_text_e);

		optionFText = (RichText) rootView
				.findViewById(R.id.vote_submit_select_text_f);

		// Wraps the child pager. Type "4" hides it and type "6" shows it; other types leave its
		// layout visibility unchanged.
		pagerLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_pager);

		// Only type "6" gives it an adapter.
		pager = (ViewPager) rootView
				.findViewById(R.id.pager);

		checkDetailsButton = (Button) rootView.findViewById(R.id.btn_check_details);

		// The analysis block, made visible when grading ends or, for type "5", by the details
		// button.
		analysisLayout = (LinearLayout) rootView.findViewById(R.id.ll_analysis);
		// Filled with correctLetters, or for type "5" with homework.answer itself.
		answerText = (RichText) rootView.findViewById(R.id.tv_answer);
		yourAnswerText = (TextView) rootView.findViewById(R.id.tv_answer_you);
		analysisText = (RichText) rootView.findViewById(R.id.tv_analysis);
		// 试题选项显示
		if (null != homework.options && homework.options.size() > 0) {
			// Each index j from 0 to 5 shows one row and sets its text. Example: three options
			// show rows A, B and C and leave D to F as the layout has them. Options past the sixth
			// are skipped because no branch matches j of 6 or more. Null or empty options skip the
			// whole loop.
			for (int j = 0; j < homework.options.size(); j++) {
				if (j == 0) {
					optionALayout.setVisibility(View.VISIBLE);
					optionAText.setRichText(homework.options.get(j).content);
				} else if (j == 1) {
					optionBLayout.setVisibility(View.VISIBLE);
					optionBText.setRichText(homework.options.get(j).content);
				} else if (j == 2) {
					optionCLayout.setVisibility(View.VISIBLE);
					optionCText.setRichText(homework.options.get(j).content);
				}else if (j == 3) {
					optionDLayout.setVisibility(View.VISIBLE);
					optionDText.setRichText(homework.options.get(j).content);
				} else if (j == 4) {
					optionELayout.setVisibility(View.VISIBLE);
					optionEText.setRichText(homework.options.get(j).content);
				} else if (j == 5) {
					optionFLayout.setVisibility(View.VISIBLE);
					optionFText.setRichText(homework.options.get(j).content);
				} 
			}
		}
		// 判断选项
		if ("4".equals(homework.type)) {
			// Runs after the options loop so that it overrides it. Rows C to F are hidden even if
			// the loop showed them, and A and B get fixed texts meaning right and wrong.
			optionALayout.setVisibility(View.VISIBLE);
			optionAText.setText("正确");
			optionBLayout.setVisibility(View.VISIBLE);
			optionBText.setText("错误");
			optionCLayout.setVisibility(View.GONE);
			optionDLayout.setVisibility(View.GONE);
			optionELayout.setVisibility(View.GONE);
			optionFLayout.setVisibility(View.GONE);
			// A true/false question never uses the child pager.
			pagerLayout.setVisibility(View.GONE);
		}
		if ("6".equals(homework.type)) {
			// Also runs after the options loop and hides every row, so a shared-stem question
			// shows only its title and the child pager.
			pagerLayout.setVisibility(View.VISIBLE);
			optionALayout.setVisibility(View.GONE);
			optionBLayout.setVisibility(View.GONE);
			optionCLayout.setVisibility(View.GONE);
			optionDLayout.setVisibility(View.GONE);
			optionELayout.setVisibility(View.GONE);
			optionFLayout.setVisibility(View.GONE);
			// With no children the pager gets no adapter and shows nothing.
			if (homework.children.size() > 0) {
				// The child questions are nested fragments managed by this fragment's child
				// fragment manager.
				pagerAdapter = new ChapterPagerAdapter(getChildFragmentManager(), homework.children);
				// Setting the offscreen limit to the child count keeps every child page alive
				// while the user swipes. Example: 4 children give a limit of 4.
				pager.setOffscreenPageLimit(homework.children.size());
				pager.setAdapter(pagerAdapter);
				// Debug log of the page that is current once the adapter is set.
				Log.d("TopicFragment","共享题干======"+pager.getCurrentItem());
			}
		}
		// 题型为问答题时
		if ("5".equals(homework.type)) {
			// Type "5" gets no row handlers. The button alone reveals the analysis and the
			// reference answer. Nothing locks it, so repeated presses just set the same texts
			// again.
			checkDetailsButton.setVisibility(View.VISIBLE);
			checkDetailsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					analysisLayout.setVisibility(View.VISIBLE);
					analysisText.setRichText(homework.analysis);
					
					// The raw answer string is shown here, not letters built from option ids.
					answerText.setRichText(homework.answer);	
				}
			});
		}

		// Only the texts of A to E are forced visible; F's text keeps the visibility from the
		// layout. These calls touch the text views, not the rows, so a row hidden above stays
		// hidden.
		optionAText.setVisibility(View.VISIBLE);
		optionBText.setVisibility(View.VISIBLE);
		optionCText.setVisibility(View.VISIBLE);
		optionDText.setVisibility(View.VISIBLE);
		optionEText.setVisibility(View.VISIBLE);

		// 单选题
		if ("1".equals(homework.type)) {
			// Row A in single-choice mode, reading options index 0. The first tap on any row
			// grades and locks the question, and later taps on any row do nothing. The six row
			// handlers differ only in letter, index and drawables.
			optionALayout.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {
					if (!answeredMap.containsKey(position)) {// 防止点击多次
						// Locking first means the grading below runs at most once for this
						// question, whatever its result.
						answeredMap.put(position, true);
						analysisLayout.setVisibility(View.VISIBLE);
						analysisText.setRichText(homework.analysis);
						
						// Single choice compares with plain equals, so here answer must hold
						// exactly one option id for a right pick to be seen.
						if(homework.answer.equals(homework.options.get(0).id)){
							optionALayout.setBackgroundResource(R.color.white3);
							optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
							optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
							
							// A right pick sets both letter strings to the picked letter and skips
							// the highlight loop, so only this row is repainted.
							correctLetters="A";
							userLetters="A";
							
							correctFlag = "1";
							homework.setIsSelect("0");
						}else{
							// A wrong pick paints row A with the wrong-pick image, then the loop
							// below finds and paints the right row.
							correctFlag = "0";
							wrongCount++;
							userLetters="A";
							
							optionALayout.setBackgroundResource(R.color.white3);
							optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a1);
							optionAText.setTextColor(getResources().getColor(R.color.colorPrim));

							// Walks every option, highlights those whose id equals answer and
							// appends each one's letter and a comma. Example: option ids p, q, r
							// with answer q and a tap on A give correctLetters "B," and
							// userLetters "A". Row A's own branch cannot match here, because this
							// path runs only when A is wrong.
							for (int i = 0; i < homework.options.size(); i++) {
								if (i == 0) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionALayout.setBackgroundResource(R.color.white3);
										optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
										optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="A,";
									}
								} else if (i == 1) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionBLayout.setBackgroundResource(R.color.white3);
										optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
										optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="B,";
									}
								} else if (i == 2) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionCLayout.setBackgroundResource(R.color.white3);
										optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
										optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="C," ;
									}
								}else if (i == 3) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionDLayout.setBackgroundResource(R.color.white3);
										optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
										optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="D,";
									}
								} else if (i == 4) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionELayout.setBackgroundResource(R.color.white3);
										optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
										optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="E," ;
									}
								}else if (i == 5) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionFLayout.setBackgroundResource(R.color.white3);
										optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
										optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="F,";
									}
								}
							}
						}
						
						// Cuts the last comma, so "B," becomes "B". A right pick sets a single
						// letter with no comma and passes through unchanged.
						if(correctLetters.endsWith(",")){
							correctLetters=correctLetters.substring(0,correctLetters.length()-1);
						}
						
						// Shows the reference letters and the user's letter side by side. homework
						// is marked with "0" on both the right and the wrong path.
						answerText.setRichText(correctLetters);
						yourAnswerText.setText(userLetters);
						homework.setIsSelect("0");	
					}
				}
			});

			// Row B in single-choice mode, options index 1; the same grading as row A with the
			// letter and index changed.
			optionBLayout.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {
					if (!answeredMap.containsKey(position)) {// 防止点击多次
						// Locks the question before grading, so any further tap on rows A to F is
						// ignored.
						answeredMap.put(position, true);
						analysisLayout.setVisibility(View.VISIBLE);
						analysisText.setRichText(homework.analysis);
						
						// Right only if answer is exactly the id of option 1.
						if(homework.answer.equals(homework.options.get(1).id)){
							optionBLayout.setBackgroundResource(R.color.white3);
							optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
							optionBText.setTextColor(getResources().getColor(R.color.colorPrim));

							// The single right letter is set directly, so no trailing comma needs
							// cutting.
							correctLetters="B";
							userLetters="B";
							
							correctFlag = "1";
							homework.setIsSelect("0");
						}else{
							// Wrong pick: counted once, B is painted as wrong, and the loop then
							// paints the row whose id equals answer.
							correctFlag = "0";
							wrongCount++;
							userLetters="B";
							
							optionBLayout.setBackgroundResource(R.color.white3);
							optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b1);
							optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
							
							// Same highlight loop as for row A. Its index 1 branch cannot match on
							// this path, so row B keeps the wrong-pick image.
							for (int i = 0; i < homework.options.size(); i++) {
								if (i == 0) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionALayout.setBackgroundResource(R.color.white3);
										optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
										optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="A,";
									}
								} else if (i == 1) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionBLayout.setBackgroundResource(R.color.white3);
										optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
										optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="B,";
									}
								} else if (i == 2) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionCLayout.setBackgroundResource(R.color.white3);
										optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
										optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="C," ;
									}
								}else if (i == 3) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionDLayout.setBackgroundResource(R.color.white3);
										optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
										optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="D,";
									}
								} else if (i == 4) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionELayout.setBackgroundResource(R.color.white3);
										optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
										optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="E,"; 
									}
								}else if (i == 5) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionFLayout.setBackgroundResource(R.color.white3);
										optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
										optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="F,";
									}
								}
							}
						}
						
						// After a wrong pick correctLetters ends with a comma, which is cut here.
						if(correctLetters.endsWith(",")){
							correctLetters=correctLetters.substring(0,correctLetters.length()-1);
						}
						
						// Both texts and the select flag are written whichever branch ran.
						answerText.setRichText(correctLetters);
						yourAnswerText.setText(userLetters);
						homework.setIsSelect("0");				
					}
				}
			});

			// Row C in single-choice mode, options index 2.
			optionCLayout.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {
					if (!answeredMap.containsKey(position)) {// 防止点击多次
						// The first tap on any row locks the question before grading.
						answeredMap.put(position, true);
						analysisLayout.setVisibility(View.VISIBLE);
						analysisText.setRichText(homework.analysis);
						
						// Compared by plain equals with the id of option 2.
						if(homework.answer.equals(homework.options.get(2).id)){
							optionCLayout.setBackgroundResource(R.color.white3);
							optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
							optionCText.setTextColor(getResources().getColor(R.color.colorPrim));

							correctLetters="C";
							userLetters="C";
							
							correctFlag = "1";
							homework.setIsSelect("0");
						}else{
							// Wrong pick on C: counted once and painted as wrong before the right
							// row is looked up.
							correctFlag = "0";
							wrongCount++;
							userLetters="C";
							
							optionCLayout.setBackgroundResource(R.color.white3);
							optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c1);
							optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
							
							// Paints and lists every option whose id equals answer. Example:
							// answer equal to option 0's id yields correctLetters "A," before
							// trimming.
							for (int i = 0; i < homework.options.size(); i++) {
								if (i == 0) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionALayout.setBackgroundResource(R.color.white3);
										optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
										optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="A,";
									}
								} else if (i == 1) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionBLayout.setBackgroundResource(R.color.white3);
										optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
										optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="B," ;
									}
								} else if (i == 2) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionCLayout.setBackgroundResource(R.color.white3);
										optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
										optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="C," ;
									}
								}else if (i == 3) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionDLayout.setBackgroundResource(R.color.white3);
										optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
										optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="D,";
									}
								} else if (i == 4) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionELayout.setBackgroundResource(R.color.white3);
										optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
										optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="E," ;
									}
								}else if (i == 5) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionFLayout.setBackgroundResource(R.color.white3);
										optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
										optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="F,";
									}
								}
							}
						}
						
						// Trims the trailing comma that the loop leaves.
						if(correctLetters.endsWith(",")){
							correctLetters=correctLetters.substring(0,correctLetters.length()-1);
						}
						
						answerText.setRichText(correctLetters);
						yourAnswerText.setText(userLetters);
						homework.setIsSelect("0");						
					}
				}
			});
			
			// Row D in single-choice mode, options index 3.
			optionDLayout.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {
					if (!answeredMap.containsKey(position)) {// 防止点击多次
						// Locks on the first tap, so the counters and letters are set once.
						answeredMap.put(position, true);
						analysisLayout.setVisibility(View.VISIBLE);
						analysisText.setRichText(homework.analysis);
						
						// A pick on D is right only when answer equals option 3's id.
						if(homework.answer.equals(homework.options.get(3).id)){
							optionDLayout.setBackgroundResource(R.color.white3);
							optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
							optionDText.setTextColor(getResources().getColor(R.color.colorPrim));

							correctLetters="D";
							userLetters="D";
							
							correctFlag = "1";
							homework.setIsSelect("0");
						}else{
							// Wrong pick on D: counted and painted as wrong.
							correctFlag = "0";
							wrongCount++;
							userLetters="D";
							
							optionDLayout.setBackgroundResource(R.color.white3);
							optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d1);
							optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
							
							// Looks up the right row among all options and paints it, appending
							// its letter and a comma.
							for (int i = 0; i < homework.options.size(); i++) {
								if (i == 0) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionALayout.setBackgroundResource(R.color.white3);
										optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
										optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="A,";
									}
								} else if (i == 1) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionBLayout.setBackgroundResource(R.color.white3);
										optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
										optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="B," ;
									}
								} else if (i == 2) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionCLayout.setBackgroundResource(R.color.white3);
										optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
										optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="C,";
									}
								}else if (i == 3) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionDLayout.setBackgroundResource(R.color.white3);
										optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
										optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="D," ;
									}
								} else if (i == 4) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionELayout.setBackgroundResource(R.color.white3);
										optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
										optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="E,";
									}
								}else if (i == 5) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionFLayout.setBackgroundResource(R.color.white3);
										optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
										optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="F,";
									}
								}
							}
						}
						
						// Cuts the final comma before display.
						if(correctLetters.endsWith(",")){
							correctLetters=correctLetters.substring(0,correctLetters.length()-1);
						}
						
						answerText.setRichText(correctLetters);
						yourAnswerText.setText(userLetters);
						homework.setIsSelect("0");						
					}
				}
			});

			// Row E in single-choice mode, options index 4.
			optionELayout.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {
					if (!answeredMap.containsKey(position)) {// 防止点击多次
						answeredMap.put(position, true);
						analysisLayout.setVisibility(View.VISIBLE);
						analysisText.setRichText(homework.analysis);
						
						// A pick on E is right only when answer equals option 4's id.
						if(homework.answer.equals(homework.options.get(4).id)){
							optionELayout.setBackgroundResource(R.color.white3);
							optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
							optionEText.setTextColor(getResources().getColor(R.color.colorPrim));

							correctLetters="E";
							userLetters="E";
							
							correctFlag = "1";
							homework.setIsSelect("0");
						}else{
							// Wrong pick on E: counted once, painted as wrong, then the right row
							// is looked up.
							correctFlag = "0";
							wrongCount++;
							userLetters="E";
							
							optionELayout.setBackgroundResource(R.color.white3);
							optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e1);
							optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
							
							// Same loop: each option whose id equals answer is painted and its
							// letter added.
							for (int i = 0; i < homework.options.size(); i++) {
								if (i == 0) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionALayout.setBackgroundResource(R.color.white3);
										optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
										optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="A,";
									}
								} else if (i == 1) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionBLayout.setBackgroundResource(R.color.white3);
										optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
										optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="B,";
									}
								} else if (i == 2) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionCLayout.setBackgroundResource(R.color.white3);
										optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
										optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="C," ;
									}
								}else if (i == 3) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionDLayout.setBackgroundResource(R.color.white3);
										optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
										optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="D," ;
									}
								} else if (i == 4) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionELayout.setBackgroundResource(R.color.white3);
										optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
										optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="E,";
									}
								}else if (i == 5) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionFLayout.setBackgroundResource(R.color.white3);
										optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
										optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="F,";
									}
								}
							}
						}
						
						// Removes the trailing comma the loop leaves.
						if(correctLetters.endsWith(",")){
							correctLetters=correctLetters.substring(0,correctLetters.length()-1);
						}
						
						answerText.setRichText(correctLetters);
						yourAnswerText.setText(userLetters);
						homework.setIsSelect("0");						
					}
				}
			});

			// Row F in single-choice mode, options index 5, the last row.
			optionFLayout.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {
					if (!answeredMap.containsKey(position)) {// 防止点击多次
						answeredMap.put(position, true);
						analysisLayout.setVisibility(View.VISIBLE);
						analysisText.setRichText(homework.analysis);
						
						// A pick on F is right only when answer equals option 5's id.
						if(homework.answer.equals(homework.options.get(5).id)){
							optionFLayout.setBackgroundResource(R.color.white3);
							optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
							optionFText.setTextColor(getResources().getColor(R.color.colorPrim));

							correctLetters="F";
							userLetters="F";
							
							correctFlag = "1";
							homework.setIsSelect("0");
						}else{
							// Wrong pick on F: counted, painted as wrong, and the right row is
							// found by the loop.
							correctFlag = "0";
							wrongCount++;
							userLetters="F";
							
							optionFLayout.setBackgroundResource(R.color.white3);
							optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f1);
							optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
							
							// Paints every option whose id equals answer and records its letter.
							for (int i = 0; i < homework.options.size(); i++) {
								if (i == 0) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionALayout.setBackgroundResource(R.color.white3);
										optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
										optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="A,";
									}
								} else if (i == 1) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionBLayout.setBackgroundResource(R.color.white3);
										optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
										optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="B,";
									}
								} else if (i == 2) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionCLayout.setBackgroundResource(R.color.white3);
										optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
										optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="C,";
									}
								}else if (i == 3) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionDLayout.setBackgroundResource(R.color.white3);
										optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
										optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="D,";
									}
								} else if (i == 4) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionELayout.setBackgroundResource(R.color.white3);
										optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
										optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="E,";
									}
								}else if (i == 5) {
									if (homework.answer.equals(homework.options.get(i).id)) {
										optionFLayout.setBackgroundResource(R.color.white3);
										optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
										optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="F," ;
									}
								}
							}
						}
						
						// Trims the loop's trailing comma.
						if(correctLetters.endsWith(",")){
							correctLetters=correctLetters.substring(0,correctLetters.length()-1);
						}
						
						// Shows the reference and the picked letter and marks homework with "0".
						answerText.setRichText(correctLetters);
						yourAnswerText.setText(userLetters);
						homework.setIsSelect("0");						
					}
				}
			});

		}
		// 不定项选择题
		else if ("2".equals(homework.type) || "3".equals(homework.type)) {
			// Row A in multi-choice mode, options index 0. Right picks do not lock. The user keeps
			// tapping rows until either every right option has been picked or one wrong row is
			// picked, and either ending locks the question and reveals the analysis. The six row
			// handlers differ only in letter, index and drawables.
			optionALayout.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {	
					// Rebuilt from empty on each tap, because the reveal loops below append to it.
					correctLetters="";
					
					// The second test rejects a row that is already picked, because userLetters
					// holds its letter; this keeps correctCount from counting one row twice.
					if (!answeredMap.containsKey(position) && !userLetters.contains("A")) {
						// A pick counts as right if the option id is one of the comma-joined ids
						// in the answer string. This lets the answer hold several ids.
						if (StringUtils2.containsId(homework.answer, homework.options.get(0).id)) {
							optionALayout.setBackgroundResource(R.color.white3);
							optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
							optionAText.setTextColor(getResources().getColor(R.color.colorPrim));

							// A right pick does not write answeredMap until every right option is
							// picked, so further picks of other rows are still accepted.
							correctFlag = "1";
							homework.setIsSelect("0");
							// Appended with a comma, giving "A," after the first pick or "C,A,"
							// after C then A.
							userLetters+="A,";
							
							// The count rises only when the record's select flag reads "0", the
							// value written just above.
							if ("0".equals(homework.getIsSelect())) {
								if (StringUtils2.containsId(homework.answer, homework.options.get(0).id)) {
									correctCount += 1;
								}
							}
							// The analysis is revealed, and the question locked, once correctCount
							// equals the number of right options: 2 of 4 options right need 2.
							if(correctCount==homework.answer.split(",").length){
								// Debug log of the right-pick count against the number of options.
								Log.d("TopicFragment","asd=="+correctCount+"=="+homework.options.size());	
								analysisLayout.setVisibility(View.VISIBLE);
								// Locks only now, once every right option has been picked.
								answeredMap.put(position, true);
								// Paints every option whose id is in answer and lists its letter.
								// Example: answer holding the ids of A and C, with taps on A then
								// C, makes the count 2, which equals the 2 pieces, so
								// correctLetters becomes "A,C" and userLetters "A,C" once the
								// commas are cut.
								for (int i = 0; i < homework.options.size(); i++) {
									if (i == 0) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionALayout.setBackgroundResource(R.color.white3);
											optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
											optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="A,";
										}
									} else if (i == 1) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionBLayout.setBackgroundResource(R.color.white3);
											optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
											optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="B,";
										}
									} else if (i == 2) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionCLayout.setBackgroundResource(R.color.white3);
											optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
											optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="C,";
										}
									}else if (i == 3) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionDLayout.setBackgroundResource(R.color.white3);
											optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
											optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="D,";
										}
									} else if (i == 4) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionELayout.setBackgroundResource(R.color.white3);
											optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
											optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="E,";
										}
									}else if (i == 5) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionFLayout.setBackgroundResource(R.color.white3);
											optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
											optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="F," ;
										}
									}
								}
								
								// Trims the reference letters before display.
								if (correctLetters.endsWith(",")) {
									correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
								}
								// userLetters keeps its trailing comma while the question is open
								// and is trimmed only when grading ends.
								if (userLetters.endsWith(",")) {
									userLetters = userLetters.substring(0, userLetters.length() - 1);
								}
								
								analysisText.setRichText(homework.analysis);
								
								// The flag is written again when the question is revealed.
								homework.setIsSelect("0");

								answerText.setRichText(correctLetters);
								yourAnswerText.setText(userLetters);
							}
						} else {
							// A wrong pick ends the question at once, even if some right rows are
							// still unpicked.
							correctFlag = "0";
							// Records the failed result under this question's position.
							answerRecords.put(position, correctFlag);
							// Counted once: the lock below stops any further tap on this question.
							wrongCount++;
							userLetters+="A,";
							
							answeredMap.put(position, true);// 作答过赋值为true
							// Row A gets the wrong-pick image. The loop below leaves it alone,
							// since A's id is not in answer on this path.
							optionALayout.setBackgroundResource(R.color.white3);
							optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a1);
							optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
							
							analysisLayout.setVisibility(View.VISIBLE);
							
							// Highlights every right option so the user sees what was missed.
							// Example: answer holding the ids of B and D, with taps on B then A,
							// ends at A with userLetters "B,A" and correctLetters "B,D".
							for (int i = 0; i < homework.options.size(); i++) {
								if (i == 0) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionALayout.setBackgroundResource(R.color.white3);
										optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
										optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="A,";
									}
								} else if (i == 1) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionBLayout.setBackgroundResource(R.color.white3);
										optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
										optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="B,";
									}
								} else if (i == 2) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionCLayout.setBackgroundResource(R.color.white3);
										optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
										optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="C,";
									}
								}else if (i == 3) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionDLayout.setBackgroundResource(R.color.white3);
										optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
										optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="D,";
									}
								} else if (i == 4) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionELayout.setBackgroundResource(R.color.white3);
										optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
										optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="E,";
									}
								}else if (i == 5) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionFLayout.setBackgroundResource(R.color.white3);
										optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
										optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="F,";
									}
								}
							}
							
							// Cuts the loop's trailing comma from the reference letters.
							if (correctLetters.endsWith(",")) {
								correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
							}
							// Cuts the comma added with this tap's letter.
							if (userLetters.endsWith(",")) {
								userLetters = userLetters.substring(0, userLetters.length() - 1);
							}
							
							analysisText.setRichText(homework.analysis);
							
							homework.setIsSelect("0");

							// Reference letters and the user's picks, in tap order, are shown
							// together.
							answerText.setRichText(correctLetters);
							yourAnswerText.setText(userLetters);
						}
					}
				}
			});

			// Row B in multi-choice mode, options index 1; the same flow as row A.
			optionBLayout.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {	
					// Cleared on every tap, since only the reveal loops fill it.
					correctLetters="";
					
					// Ignored once the question is locked or when B is already among the picked
					// letters.
					if (!answeredMap.containsKey(position) && !userLetters.contains("B")) {
						// A row counts as right if its id is one of the comma-joined ids in
						// answer.
						if (StringUtils2.containsId(homework.answer, homework.options.get(1).id)) {
							optionBLayout.setBackgroundResource(R.color.white3);
							optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
							optionBText.setTextColor(getResources().getColor(R.color.colorPrim));

							correctFlag = "1";
							homework.setIsSelect("0");
							// Records B in tap order, followed by a comma.
							userLetters+="B,";
							
							// Adds one right pick for B when the select flag reads "0".
							if ("0".equals(homework.getIsSelect())) {
								if (StringUtils2.containsId(homework.answer, homework.options.get(1).id)) {
									correctCount += 1;
								}
							}
							// Revealed once the number of right picks equals the number of comma
							// pieces in answer. Example: answer with three ids needs three
							// distinct right picks.
							if(correctCount==homework.answer.split(",").length){
								Log.d("TopicFragment","asd=="+correctCount+"=="+homework.options.size());	
								analysisLayout.setVisibility(View.VISIBLE);
								// The question locks only when it is complete.
								answeredMap.put(position, true);
								// Paints each option whose id is in answer and collects its
								// letter.
								for (int i = 0; i < homework.options.size(); i++) {
									if (i == 0) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionALayout.setBackgroundResource(R.color.white3);
											optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
											optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="A,";
										}
									} else if (i == 1) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionBLayout.setBackgroundResource(R.color.white3);
											optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
											optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="B,";
										}
									} else if (i == 2) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionCLayout.setBackgroundResource(R.color.white3);
											optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
											optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="C,";
										}
									}else if (i == 3) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionDLayout.setBackgroundResource(R.color.white3);
											optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
											optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="D,";
										}
									} else if (i == 4) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionELayout.setBackgroundResource(R.color.white3);
											optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
											optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="E,";
										}
									}else if (i == 5) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionFLayout.setBackgroundResource(R.color.white3);
											optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
											optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="F," ;
										}
									}
								}
								
								// Trims the reference letters.
								if (correctLetters.endsWith(",")) {
									correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
								}
								// Trims the user's letters, which end with a comma while the
								// question is open.
								if (userLetters.endsWith(",")) {
									userLetters = userLetters.substring(0, userLetters.length() - 1);
								}
								
								analysisText.setRichText(homework.analysis);
								
								homework.setIsSelect("0");

								answerText.setRichText(correctLetters);
								yourAnswerText.setText(userLetters);
							}
						} else {
							// Wrong pick on B: records "0", counts once and locks the question.
							correctFlag = "0";
							answerRecords.put(position, correctFlag);
							wrongCount++;
							userLetters+="B,";
							
							// Locks at once, so no further row on this question is accepted.
							answeredMap.put(position, true);
							optionBLayout.setBackgroundResource(R.color.white3);
							// Row B is painted as a wrong pick; the loop does not repaint it,
							// since B is not in answer.
							optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b1);
							optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
							
							// The analysis shows right after the wrong pick.
							analysisLayout.setVisibility(View.VISIBLE);
							
							// Paints every right option, including those the user never reached.
							for (int i = 0; i < homework.options.size(); i++) {
								if (i == 0) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionALayout.setBackgroundResource(R.color.white3);
										optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
										optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="A,";
									}
								} else if (i == 1) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionBLayout.setBackgroundResource(R.color.white3);
										optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
										optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="B,";
									}
								} else if (i == 2) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionCLayout.setBackgroundResource(R.color.white3);
										optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
										optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="C,";
									}
								}else if (i == 3) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionDLayout.setBackgroundResource(R.color.white3);
										optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
										optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="D,";
									}
								} else if (i == 4) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionELayout.setBackgroundResource(R.color.white3);
										optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
										optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="E,";
									}
								}else if (i == 5) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionFLayout.setBackgroundResource(R.color.white3);
										optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
										optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="F,";
									}
								}
							}
							
							// Cuts the trailing comma from the reference letters.
							if (correctLetters.endsWith(",")) {
								correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
							}
							// Cuts the comma that came with this tap's letter.
							if (userLetters.endsWith(",")) {
								userLetters = userLetters.substring(0, userLetters.length() - 1);
							}
							
							analysisText.setRichText(homework.analysis);
							
							homework.setIsSelect("0");

							answerText.setRichText(correctLetters);
							yourAnswerText.setText(userLetters);
						}
					}
				}
			});

			// Row C in multi-choice mode, options index 2; the same flow as row A.
			optionCLayout.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {	
					// Reset so that only this tap's reveal can fill it.
					correctLetters="";
					
					// No effect once locked or if C was already picked.
					if (!answeredMap.containsKey(position) && !userLetters.contains("C")) {
						// C is right if option 2's id is among the ids in answer.
						if (StringUtils2.containsId(homework.answer, homework.options.get(2).id)) {
							optionCLayout.setBackgroundResource(R.color.white3);
							optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
							optionCText.setTextColor(getResources().getColor(R.color.colorPrim));

							correctFlag = "1";
							homework.setIsSelect("0");
							// Appends C and a comma to the picks so far.
							userLetters+="C,";
							
							// One more right pick, counted when the flag reads "0".
							if ("0".equals(homework.getIsSelect())) {
								if (StringUtils2.containsId(homework.answer, homework.options.get(2).id)) {
									correctCount += 1;
								}
							}
							// All right options picked: lock and reveal.
							if(correctCount==homework.answer.split(",").length){
								Log.d("TopicFragment","asd=="+correctCount+"=="+homework.options.size());	
								analysisLayout.setVisibility(View.VISIBLE);
								// Locks only at completion, so earlier right picks left the
								// question open.
								answeredMap.put(position, true);
								// Builds the comma-joined reference letters while painting the
								// right rows.
								for (int i = 0; i < homework.options.size(); i++) {
									if (i == 0) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionALayout.setBackgroundResource(R.color.white3);
											optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
											optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="A,";
										}
									} else if (i == 1) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionBLayout.setBackgroundResource(R.color.white3);
											optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
											optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="B,";
										}
									} else if (i == 2) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionCLayout.setBackgroundResource(R.color.white3);
											optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
											optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="C,";
										}
									}else if (i == 3) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionDLayout.setBackgroundResource(R.color.white3);
											optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
											optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="D,";
										}
									} else if (i == 4) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionELayout.setBackgroundResource(R.color.white3);
											optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
											optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="E,";
										}
									}else if (i == 5) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionFLayout.setBackgroundResource(R.color.white3);
											optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
											optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="F,";
										}
									}
								}
								
								// Trims the reference letters.
								if (correctLetters.endsWith(",")) {
									correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
								}
								// Trims the user's letters now that no more picks are accepted.
								if (userLetters.endsWith(",")) {
									userLetters = userLetters.substring(0, userLetters.length() - 1);
								}
								
								analysisText.setRichText(homework.analysis);
								
								homework.setIsSelect("0");

								answerText.setRichText(correctLetters);
								yourAnswerText.setText(userLetters);
							}
						} else {
							// Wrong pick on C ends the question with "0" recorded.
							correctFlag = "0";
							answerRecords.put(position, correctFlag);
							wrongCount++;
							userLetters+="C,";
							
							// Locks immediately after the wrong pick.
							answeredMap.put(position, true);
							optionCLayout.setBackgroundResource(R.color.white3);
							// C is shown as the wrong pick; the right rows follow.
							optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c1);
							optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
							
							analysisLayout.setVisibility(View.VISIBLE);
							
							// Paints all right options and lists their letters.
							for (int i = 0; i < homework.options.size(); i++) {
								if (i == 0) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionALayout.setBackgroundResource(R.color.white3);
										optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
										optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="A,";
									}
								} else if (i == 1) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionBLayout.setBackgroundResource(R.color.white3);
										optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
										optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="B,";
									}
								} else if (i == 2) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionCLayout.setBackgroundResource(R.color.white3);
										optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
										optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="C,";
									}
								}else if (i == 3) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionDLayout.setBackgroundResource(R.color.white3);
										optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
										optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="D,";
									}
								} else if (i == 4) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionELayout.setBackgroundResource(R.color.white3);
										optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
										optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="E,";
									}
								}else if (i == 5) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionFLayout.setBackgroundResource(R.color.white3);
										optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
										optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="F,";
									}
								}
							}
							
							// Trims the reference letters.
							if (correctLetters.endsWith(",")) {
								correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
							}
							// Trims the user's letters.
							if (userLetters.endsWith(",")) {
								userLetters = userLetters.substring(0, userLetters.length() - 1);
							}
							
							analysisText.setRichText(homework.analysis);
							
							homework.setIsSelect("0");

							answerText.setRichText(correctLetters);
							yourAnswerText.setText(userLetters);
						}
					}
				}
			});
			
			// Row D in multi-choice mode, options index 3; the same flow as row A.
			optionDLayout.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {	
					// Emptied so the reveal below starts fresh.
					correctLetters="";
					
					// Skipped once the question is locked or D is already picked.
					if (!answeredMap.containsKey(position) && !userLetters.contains("D")) {
						// D is right when option 3's id is among the ids in answer.
						if (StringUtils2.containsId(homework.answer, homework.options.get(3).id)) {
							optionDLayout.setBackgroundResource(R.color.white3);
							optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
							optionDText.setTextColor(getResources().getColor(R.color.colorPrim));

							correctFlag = "1";
							homework.setIsSelect("0");
							// Adds D and a comma to the picked letters.
							userLetters+="D,";
							
							// Counts D as a right pick when the flag reads "0".
							if ("0".equals(homework.getIsSelect())) {
								if (StringUtils2.containsId(homework.answer, homework.options.get(3).id)) {
									correctCount += 1;
								}
							}
							// When the right picks match the number of ids in answer, the question
							// is revealed.
							if(correctCount==homework.answer.split(",").length){
								Log.d("TopicFragment","asd=="+correctCount+"=="+homework.options.size());	
								analysisLayout.setVisibility(View.VISIBLE);
								// Locks only at completion.
								answeredMap.put(position, true);
								// Paints every option named in answer and lists its letter.
								for (int i = 0; i < homework.options.size(); i++) {
									if (i == 0) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionALayout.setBackgroundResource(R.color.white3);
											optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
											optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="A,";
										}
									} else if (i == 1) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionBLayout.setBackgroundResource(R.color.white3);
											optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
											optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="B,";
										}
									} else if (i == 2) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionCLayout.setBackgroundResource(R.color.white3);
											optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
											optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="C,";
										}
									}else if (i == 3) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionDLayout.setBackgroundResource(R.color.white3);
											optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
											optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="D,";
										}
									} else if (i == 4) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionELayout.setBackgroundResource(R.color.white3);
											optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
											optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="E,";
										}
									}else if (i == 5) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionFLayout.setBackgroundResource(R.color.white3);
											optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
											optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="F,";
										}
									}
								}
								
								// Cuts the reference letters' trailing comma.
								if (correctLetters.endsWith(",")) {
									correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
								}
								// Cuts the user's trailing comma.
								if (userLetters.endsWith(",")) {
									userLetters = userLetters.substring(0, userLetters.length() - 1);
								}
								
								analysisText.setRichText(homework.analysis);
								
								homework.setIsSelect("0");

								answerText.setRichText(correctLetters);
								yourAnswerText.setText(userLetters);
							}
						} else {
							// Wrong pick on D: "0" is recorded and the count rises once.
							correctFlag = "0";
							answerRecords.put(position, correctFlag);
							wrongCount++;
							userLetters+="D,";
							
							// Locks on the wrong pick.
							answeredMap.put(position, true);
							optionDLayout.setBackgroundResource(R.color.white3);
							// D keeps the wrong-pick image; the right rows are painted next.
							optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d1);
							optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
							
							analysisLayout.setVisibility(View.VISIBLE);
							
							// Shows every right option after the failed pick.
							for (int i = 0; i < homework.options.size(); i++) {
								if (i == 0) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionALayout.setBackgroundResource(R.color.white3);
										optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
										optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="A,";
									}
								} else if (i == 1) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionBLayout.setBackgroundResource(R.color.white3);
										optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
										optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="B,";
									}
								} else if (i == 2) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionCLayout.setBackgroundResource(R.color.white3);
										optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
										optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="C,";
									}
								}else if (i == 3) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionDLayout.setBackgroundResource(R.color.white3);
										optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
										optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="D,";
									}
								} else if (i == 4) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionELayout.setBackgroundResource(R.color.white3);
										optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
										optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="E,";
									}
								}else if (i == 5) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionFLayout.setBackgroundResource(R.color.white3);
										optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
										optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="F,";
									}
								}
							}
							
							// Trims the reference letters.
							if (correctLetters.endsWith(",")) {
								correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
							}
							// Trims the user's letters.
							if (userLetters.endsWith(",")) {
								userLetters = userLetters.substring(0, userLetters.length() - 1);
							}
							
							analysisText.setRichText(homework.analysis);
							
							homework.setIsSelect("0");

							answerText.setRichText(correctLetters);
							yourAnswerText.setText(userLetters);
						}
					}
				}
			});

			// Row E in multi-choice mode, options index 4; the same flow as row A.
			optionELayout.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {	
					// Reset before any reveal.
					correctLetters="";
					
					// Accepted only while open and while E is not yet picked.
					if (!answeredMap.containsKey(position) && !userLetters.contains("E")) {
						// E is right when option 4's id is among the ids in answer.
						if (StringUtils2.containsId(homework.answer, homework.options.get(4).id)) {
							optionELayout.setBackgroundResource(R.color.white3);
							optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
							optionEText.setTextColor(getResources().getColor(R.color.colorPrim));

							correctFlag = "1";
							homework.setIsSelect("0");
							// Records E with a comma.
							userLetters+="E,";
							
							// Counts E when the flag reads "0".
							if ("0".equals(homework.getIsSelect())) {
								if (StringUtils2.containsId(homework.answer, homework.options.get(4).id)) {
									correctCount += 1;
								}
							}
							// Every right option picked: lock and reveal.
							if(correctCount==homework.answer.split(",").length){
								Log.d("TopicFragment","asd=="+correctCount+"=="+homework.options.size());	
								analysisLayout.setVisibility(View.VISIBLE);
								// Locks at completion.
								answeredMap.put(position, true);
								// Lists and paints every right option.
								for (int i = 0; i < homework.options.size(); i++) {
									if (i == 0) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionALayout.setBackgroundResource(R.color.white3);
											optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
											optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="A,";
										}
									} else if (i == 1) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionBLayout.setBackgroundResource(R.color.white3);
											optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
											optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="B,";
										}
									} else if (i == 2) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionCLayout.setBackgroundResource(R.color.white3);
											optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
											optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="C,";
										}
									}else if (i == 3) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionDLayout.setBackgroundResource(R.color.white3);
											optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
											optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="D,";
										}
									} else if (i == 4) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionELayout.setBackgroundResource(R.color.white3);
											optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
											optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="E,";
										}
									}else if (i == 5) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionFLayout.setBackgroundResource(R.color.white3);
											optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
											optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="F,";
										}
									}
								}
								
								// Trims the reference letters.
								if (correctLetters.endsWith(",")) {
									correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
								}
								// Trims the user's letters.
								if (userLetters.endsWith(",")) {
									userLetters = userLetters.substring(0, userLetters.length() - 1);
								}
								
								analysisText.setRichText(homework.analysis);
								
								homework.setIsSelect("0");

								answerText.setRichText(correctLetters);
								yourAnswerText.setText(userLetters);
							}
						} else {
							// Wrong pick on E: "0" recorded, counted once.
							correctFlag = "0";
							answerRecords.put(position, correctFlag);
							wrongCount++;
							userLetters+="E,";

							// Locks on the wrong pick.
							answeredMap.put(position, true);
							optionELayout.setBackgroundResource(R.color.white3);
							// E shown as the wrong pick before the right rows are painted.
							optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e1);
							optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
							
							analysisLayout.setVisibility(View.VISIBLE);
							
							// Paints every option named in answer.
							for (int i = 0; i < homework.options.size(); i++) {
								if (i == 0) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionALayout.setBackgroundResource(R.color.white3);
										optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
										optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="A,";
									}
								} else if (i == 1) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionBLayout.setBackgroundResource(R.color.white3);
										optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
										optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="B,";
									}
								} else if (i == 2) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionCLayout.setBackgroundResource(R.color.white3);
										optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
										optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="C,";
									}
								}else if (i == 3) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionDLayout.setBackgroundResource(R.color.white3);
										optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
										optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="D,";
									}
								} else if (i == 4) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionELayout.setBackgroundResource(R.color.white3);
										optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
										optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="E,";
									}
								}else if (i == 5) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionFLayout.setBackgroundResource(R.color.white3);
										optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
										optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="F,";
									}
								}
							}
							
							// Trims the reference letters.
							if (correctLetters.endsWith(",")) {
								correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
							}
							// Trims the user's letters.
							if (userLetters.endsWith(",")) {
								userLetters = userLetters.substring(0, userLetters.length() - 1);
							}
							
							analysisText.setRichText(homework.analysis);
							
							homework.setIsSelect("0");

							answerText.setRichText(correctLetters);
							yourAnswerText.setText(userLetters);
						}
					}
				}
			});

			// Row F in multi-choice mode, options index 5; the same flow as row A.
			optionFLayout.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {	
					// Reset before any reveal.
					correctLetters="";
					
					// Accepted only while open and while F is not yet picked.
					if (!answeredMap.containsKey(position) && !userLetters.contains("F")) {
						// F is right when option 5's id is among the ids in answer.
						if (StringUtils2.containsId(homework.answer, homework.options.get(5).id)) {
							optionFLayout.setBackgroundResource(R.color.white3);
							optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
							optionFText.setTextColor(getResources().getColor(R.color.colorPrim));

							correctFlag = "1";
							homework.setIsSelect("0");
							// Records F with a comma.
							userLetters+="F,";
							
							// Counts F when the flag reads "0".
							if ("0".equals(homework.getIsSelect())) {
								if (StringUtils2.containsId(homework.answer, homework.options.get(5).id)) {
									correctCount += 1;
								}
							}
							// Every right option picked: lock and reveal.
							if(correctCount==homework.answer.split(",").length){
								Log.d("TopicFragment","asd=="+correctCount+"=="+homework.options.size());	
								analysisLayout.setVisibility(View.VISIBLE);
								// Locks at completion.
								answeredMap.put(position, true);
								// Paints and lists every right option.
								for (int i = 0; i < homework.options.size(); i++) {
									if (i == 0) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionALayout.setBackgroundResource(R.color.white3);
											optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
											optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="A,";
										}
									} else if (i == 1) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionBLayout.setBackgroundResource(R.color.white3);
											optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
											optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="B,";
										}
									} else if (i == 2) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionCLayout.setBackgroundResource(R.color.white3);
											optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
											optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="C,";
										}
									}else if (i == 3) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionDLayout.setBackgroundResource(R.color.white3);
											optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
											optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="D,";
										}
									} else if (i == 4) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionELayout.setBackgroundResource(R.color.white3);
											optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
											optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="E,";
										}
									}else if (i == 5) {
										if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
											optionFLayout.setBackgroundResource(R.color.white3);
											optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
											optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
											correctLetters+="F,";
										}
									}
								}
								
								// Trims the reference letters.
								if (correctLetters.endsWith(",")) {
									correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
								}
								// Trims the user's letters.
								if (userLetters.endsWith(",")) {
									userLetters = userLetters.substring(0, userLetters.length() - 1);
								}
								
								analysisText.setRichText(homework.analysis);
								
								homework.setIsSelect("0");

								answerText.setRichText(correctLetters);
								yourAnswerText.setText(userLetters);
							}
						} else {
							// Wrong pick on F: "0" recorded, counted once.
							correctFlag = "0";
							answerRecords.put(position, correctFlag);
							wrongCount++;
							userLetters+="F,";

							// Locks on the wrong pick.
							answeredMap.put(position, true);
							optionFLayout.setBackgroundResource(R.color.white3);
							// F shown as the wrong pick.
							optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f1);
							optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
							
							analysisLayout.setVisibility(View.VISIBLE);
							
							// Paints every option named in answer.
							for (int i = 0; i < homework.options.size(); i++) {
								if (i == 0) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionALayout.setBackgroundResource(R.color.white3);
										optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
										optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="A,";
									}
								} else if (i == 1) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionBLayout.setBackgroundResource(R.color.white3);
										optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
										optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="B,";
									}
								} else if (i == 2) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionCLayout.setBackgroundResource(R.color.white3);
										optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
										optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="C,";
									}
								}else if (i == 3) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionDLayout.setBackgroundResource(R.color.white3);
										optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
										optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="D,";
									}
								} else if (i == 4) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionELayout.setBackgroundResource(R.color.white3);
										optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
										optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="E,";
									}
								}else if (i == 5) {
									if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
										optionFLayout.setBackgroundResource(R.color.white3);
										optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
										optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
										correctLetters+="F,";
									}
								}
							}
							
							// Trims the reference letters.
							if (correctLetters.endsWith(",")) {
								correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
							}
							// Trims the user's letters.
							if (userLetters.endsWith(",")) {
								userLetters = userLetters.substring(0, userLetters.length() - 1);
							}
							
							analysisText.setRichText(homework.analysis);
							
							homework.setIsSelect("0");

							// Shows reference and picked letters once the question has ended.
							answerText.setRichText(correctLetters);
							yourAnswerText.setText(userLetters);
						}
					}
				}
			});

		}else if ("4".equals(homework.type)) {
			// Row A of a true/false question. answer "1" makes A the right row, and any other
			// answer makes B the right row. Option ids are not read here.
			optionALayout.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {	
					if (!answeredMap.containsKey(position)) {// 防止点击多次
						// Locks on the first tap of either row.
						answeredMap.put(position, true);
						analysisLayout.setVisibility(View.VISIBLE);
						analysisText.setRichText(homework.analysis);
						if("1".equals(homework.answer)){
							optionALayout.setBackgroundResource(R.color.white3);
							optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
							optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
							
							// Right pick: both letters are "A".
							correctLetters="A";
							userLetters="A";
							
							correctFlag = "1";
						}else{
							correctFlag = "0";
							wrongCount++;
							userLetters="A";

							optionALayout.setBackgroundResource(R.color.white3);
							optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a1);
							optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
							
							// With only two rows, the right row is the other one, so B is set and
							// painted directly without a loop.
							correctLetters="B";
							optionBLayout.setBackgroundResource(R.color.white3);
							optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
							optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
						}
						// Letters need no trimming here, since they are single letters.
						answerText.setRichText(correctLetters);
						yourAnswerText.setText(userLetters);
						homework.setIsSelect("0");
					}
				}
			});

			// Row B of a true/false question. answer "0" makes B the right row, and any other
			// answer makes A the right row.
			optionBLayout.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {
					if (!answeredMap.containsKey(position)) {// 防止点击多次
						// The shared lock, so only the first tap on A or B is graded.
						answeredMap.put(position, true);
						analysisLayout.setVisibility(View.VISIBLE);
						analysisText.setRichText(homework.analysis);
						
						if("0".equals(homework.answer)){
							optionBLayout.setBackgroundResource(R.color.white3);
							optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
							optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
							
							// Right pick: both letters are "B".
							correctLetters="B";
							userLetters="B";
							
							correctFlag = "1";
						}else{
							correctFlag = "0";
							wrongCount++;
							userLetters="B";
							
							optionBLayout.setBackgroundResource(R.color.white3);
							optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b1);
							optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
							
							// A wrong pick on B makes A the right row, painted directly.
							correctLetters="A";
							optionALayout.setBackgroundResource(R.color.white3);
							optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
							optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
						}
						answerText.setRichText(correctLetters);
						yourAnswerText.setText(userLetters);
						homework.setIsSelect("0");						
					}
				}
			});
		}
		// Returns the cached rootView, the same view object on every pass.
		return rootView;
	}

	// Ends the subscription begun in onCreateView, so handMapEvent is delivered only while the
	// fragment has a view.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
}
