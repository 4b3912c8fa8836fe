/*
 * Fragment that shows one homework problem as a numbered title with up to six lettered options,
 * highlighting the correct options and the user's picks and listing both as letter strings beside
 * the analysis. The problem and its number arrive through the two-argument constructor, which also
 * stores them in the arguments bundle so a re-created instance can read them back in onCreateView.
 * Type "4" turns the first two slots into a fixed true/false pair. Type "6" hides the options and
 * analysis and instead pages through the problem's child items with QuestionPagerAdapter2.
 */
package com.drarovik.main.question2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterHomeworkProblemResult;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.view.RichText;

/**
 * 通用试题Fragment
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class ProblemFragment extends Fragment {
	// Inflated on the first onCreateView only and reused afterwards, so later calls refill the
	// same view tree.
	private View rootView;

	// One-based display number; 0 means it has not been set yet, which is what triggers reading
	// the arguments.
	private int number;

	private RichText titleText;

	private LinearLayout pagerLayout;
	private ViewPager pager;
	// Created only for type "6" problems that have at least one child.
	private QuestionPagerAdapter2 pagerAdapter;

	// Slots A to F match option positions 0 to 5; options past the sixth have no slot and are not
	// shown.
	private LinearLayout optionALayout;
	private LinearLayout optionBLayout;
	private LinearLayout optionCLayout;
	private LinearLayout optionDLayout;
	private LinearLayout optionELayout;
	private LinearLayout optionFLayout;

	// Images ending in 2 mark a correct option and those ending in 1 mark the user's pick.
	private ImageView optionAImage;
	private ImageView optionBImage;
	private ImageView optionCImage;
	private ImageView optionDImage;

	private ImageView optionEImage;
	private ImageView optionFImage;

	private RichText optionAText;
	private RichText optionBText;
	private RichText optionCText;
	private RichText optionDText;

	private RichText optionEText;
	private RichText optionFText;

	private LinearLayout analysisLayout;
	private RichText answerText;
	private TextView yourAnswerText;
	private RichText analysisText;
	
	// Starts as an empty item so a fragment built with the no-arg constructor still has a problem
	// object until onCreateView reads the arguments back.
	private ChapterHomeworkProblemResult.Itemcontent problem = new ChapterHomeworkProblemResult.Itemcontent();

	// Comma-joined option letters built in onCreateView, for example "A,C", shown as the right
	// answer and the user's answer.
	String correctAnswer = "";
	String userAnswer = "";

	// The fragment framework re-creates fragments through this public no-argument constructor,
	// leaving number at 0.
	public ProblemFragment() {

	}

	// The number shown is one more than the pager position, so position 0 displays "1."; both
	// values are saved in the arguments so they survive re-creation, which requires Itemcontent to
	// be Serializable.
	public ProblemFragment(int position, ChapterHomeworkProblemResult.Itemcontent problem) {
		this.number = position + 1;
		this.problem = problem;
		Bundle args = new Bundle();
		args.putInt("number", number);
		args.putSerializable("problem", problem);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment rebuilt through the empty constructor reads its data back from the arguments.
		if (number == 0 && getArguments() != null) {
			number = getArguments().getInt("number");
			problem = (ChapterHomeworkProblemResult.Itemcontent) getArguments().getSerializable("problem");
		}
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_quuestio_topic, null);
		}
		// The letters are collected afresh for each view, so a view made again shows no repeats.
		correctAnswer = "";
		userAnswer = "";
		titleText = (RichText) rootView.findViewById(R.id.tv_name);
		// Produces a title such as "3." followed by the problem text.
		titleText.setRichText(number + "." + problem.content);

		optionALayout = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_a);
		optionBLayout = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_b);
		optionCLayout = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_c);
		optionDLayout = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_d);
		optionELayout = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_e);
		optionFLayout = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_f);

		optionAImage = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_a);
		optionBImage = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_b);
		optionCImage = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_c);
		optionDImage = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_d);
		optionEImage = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_e);
		optionFImage = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_f);

		optionAText = (RichText) rootView.findViewById(R.id.vote_submit_select_text_a);
		optionBText = (RichText) rootView.findViewById(R.id.vote_submit_select_text_b);
		optionCText = (RichText) rootView.findViewById(R.id.vote_submit_select_text_c);
		optionDText = (RichText) rootView.findViewById(R.id.vote_submit_select_text_d);
		optionEText = (RichText) rootView.findViewById(R.id.vote_submit_select_text_e);
		optionFText = (RichText) rootView.findViewById(R.id.vote_submit_select_text_f);

		pagerLayout = (LinearLayout) rootView.findViewById(R.id.ll_pager);
		pager = (ViewPager) rootView.findViewById(R.id.pager);

		analysisLayout = (LinearLayout) rootView.findViewById(R.id.ll_analysis);
		// Shown by default for every type; the type "6" branch hides it again.
		analysisLayout.setVisibility(View.VISIBLE);
		answerText = (RichText) rootView.findViewById(R.id.tv_answer);
		yourAnswerText = (TextView) rootView.findViewById(R.id.tv_answer_you);
		analysisText = (RichText) rootView.findViewById(R.id.tv_analysis);

		// Options are walked in order and the position alone picks the lettered slot; a problem
		// without options skips straight to the type checks.
		if (problem.options != null && problem.options.size() > 0) {
			for (int optionposition = 0; optionposition < problem.options.size(); optionposition++) {
				if (optionposition == 0) {
					optionALayout.setVisibility(View.VISIBLE);
					optionAText.setRichText(problem.options.get(optionposition).content);
					// The answer field holds comma-joined option ids; an option counts as correct
					// when its whole id is one of them.
					if (StringUtils2.containsId(problem.answer, problem.options.get(optionposition).id)) {
						optionALayout.setBackgroundResource(R.color.white3);
						optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
						optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
						correctAnswer += "A" + ",";
					}
					// Checked after the correct-answer test, so when the user picked a correct
					// option the user's image replaces the correct one.
					if (StringUtils2.containsId(problem.u_answer, problem.options.get(optionposition).id)) {
						optionALayout.setBackgroundResource(R.color.white3);
						optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a1);
						optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
						userAnswer += "A" + ",";
					}
				} else if (optionposition == 1) {

					// Slot B follows the same two checks as slot A, with its own images and
					// letter.
					optionBLayout.setVisibility(View.VISIBLE);
					optionBText.setRichText(problem.options.get(optionposition).content);
					if (StringUtils2.containsId(problem.answer, problem.options.get(optionposition).id)) {
						optionBLayout.setBackgroundResource(R.color.white3);
						optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
						optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
						correctAnswer += "B" + ",";
					}
					if (StringUtils2.containsId(problem.u_answer, problem.options.get(optionposition).id)) {
						optionBLayout.setBackgroundResource(R.color.white3);
						optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b1);
						optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
						userAnswer += "B" + ",";
					}
				} else if (optionposition == 2) {

					// Slot C, same pattern as A.
					optionCLayout.setVisibility(View.VISIBLE);
					optionCText.setRichText(problem.options.get(optionposition).content);
					if (StringUtils2.containsId(problem.answer, problem.options.get(optionposition).id)) {
						optionCLayout.setBackgroundResource(R.color.white3);
						optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
						optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
						correctAnswer += "C" + ",";
					}
					if (StringUtils2.containsId(problem.u_answer, problem.options.get(optionposition).id)) {
						optionCLayout.setBackgroundResource(R.color.white3);
						optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c1);
						optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
						userAnswer += "C" + ",";
					}
				} else if (optionposition == 3) {

					// Slot D, same pattern as A.
					optionDLayout.setVisibility(View.VISIBLE);
					optionDText.setRichText(problem.options.get(optionposition).content);
					if (StringUtils2.containsId(problem.answer, problem.options.get(optionposition).id)) {
						optionDLayout.setBackgroundResource(R.color.white3);
						optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
						optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
						correctAnswer += "D" + ",";
					}
					if (StringUtils2.containsId(problem.u_answer, problem.options.get(optionposition).id)) {
						optionDLayout.setBackgroundResource(R.color.white3);
						optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d1);
						optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
						userAnswer += "D" + ",";
					}
				} else if (optionposition == 4) {

					// Slot E, same pattern as A.
					optionELayout.setVisibility(View.VISIBLE);
					optionEText.setRichText(problem.options.get(optionposition).content);
					if (StringUtils2.containsId(problem.answer, problem.options.get(optionposition).id)) {
						optionELayout.setBackgroundResource(R.color.white3);
						optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
						optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
						correctAnswer += "E" + ",";
					}
					if (StringUtils2.containsId(problem.u_answer, problem.options.get(optionposition).id)) {
						optionELayout.setBackgroundResource(R.color.white3);
						optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e1);
						optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
						userAnswer += "E" + ",";
					}
				} else if (optionposition == 5) {
					// Slot F, the last one; any option after it matches no branch.
					optionFLayout.setVisibility(View.VISIBLE);
					optionFText.setRichText(problem.options.get(optionposition).content);
					if (StringUtils2.containsId(problem.answer, problem.options.get(optionposition).id)) {
						optionFLayout.setBackgroundResource(R.color.white3);
						optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
						optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
						correctAnswer += "F" + ",";
					}
					if (StringUtils2.containsId(problem.u_answer, problem.options.get(optionposition).id)) {
						optionFLayout.setBackgroundResource(R.color.white3);
						optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f1);
						optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
						userAnswer += "F" + ",";
					}
				}
			}
		}
		// True/false problem: the first two slots get fixed labels that replace any option text
		// set by the loop above, and the answer fields hold "1" for A or "0" for B.
		if ("4".equals(problem.type)) {
			optionALayout.setVisibility(View.VISIBLE);
			optionAText.setText("正确");
			optionBLayout.setVisibility(View.VISIBLE);
			optionBText.setText("错误");
			if ("0".equals(problem.answer)) {
				optionBLayout.setBackgroundResource(R.color.white3);
				optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
				optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
				// Assigned rather than appended, so any letters the option loop collected are
				// discarded; an answer other than "0" or "1" leaves the looped value in place.
				correctAnswer = "B";
			} else if ("1".equals(problem.answer)) {
				optionALayout.setBackgroundResource(R.color.white3);
				optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
				optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
				correctAnswer = "A";
			}
			// Same rule for the user's answer; here too the user's image is applied last and wins
			// when it matches the correct one.
			if ("1".equals(problem.u_answer)) {
				optionALayout.setBackgroundResource(R.color.white3);
				optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a1);
				optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
				userAnswer = "A";
			} else if ("0".equals(problem.u_answer)) {
				optionBLayout.setBackgroundResource(R.color.white3);
				optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b1);
				optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
				userAnswer = "B";
			}
			// Only the two true/false slots stay visible.
			optionCLayout.setVisibility(View.GONE);
			optionDLayout.setVisibility(View.GONE);
			optionELayout.setVisibility(View.GONE);
			optionFLayout.setVisibility(View.GONE);
			pagerLayout.setVisibility(View.GONE);
		}
		// Composite problem: the lettered slots and analysis give way to a pager of child items.
		if ("6".equals(problem.type)) {
			pagerLayout.setVisibility(View.VISIBLE);

			optionALayout.setVisibility(View.GONE);
			optionBLayout.setVisibility(View.GONE);
			optionCLayout.setVisibility(View.GONE);
			optionDLayout.setVisibility(View.GONE);
			optionELayout.setVisibility(View.GONE);
			optionFLayout.setVisibility(View.GONE);

			analysisLayout.setVisibility(View.GONE);

			// problem.children must not be null here; an empty list leaves the pager without an
			// adapter.
			if (problem.children.size() > 0) {
				pagerAdapter = new QuestionPagerAdapter2(getChildFragmentManager(), problem.children);
				// A limit equal to the child count keeps every child page alive, so none is
				// destroyed and rebuilt while swiping.
				pager.setOffscreenPageLimit(problem.children.size());
				pager.setAdapter(pagerAdapter);
			}
		} else {
			// Every type except "6", including type "4", shows the analysis and the two letter
			// strings.
			analysisText.setRichText(problem.analysis);
			// Drops the trailing separator left by appending, turning "A,C," into "A,C"; a single
			// true/false letter has none and stays as is.
			if (correctAnswer.endsWith(","))
				correctAnswer = correctAnswer.substring(0, correctAnswer.length() - 1);
			if (userAnswer.endsWith(","))
				userAnswer = userAnswer.substring(0, userAnswer.length() - 1);
			answerText.setRichText(correctAnswer);
			yourAnswerText.setText(userAnswer);
		}

		// The same view instance is returned on every call.
		return rootView;
	}

}
