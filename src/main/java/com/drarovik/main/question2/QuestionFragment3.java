/*
 * Shows one already answered question in review form. The question comes from the constructor, or
 * from the arguments when the fragment is rebuilt. onCreateView fills up to six option rows A–F
 * and marks each correct option and each option the user picked. It gathers both sets of letters
 * for display, then posts a SaveQuestionState event on EventBus with a SaveQuestionInfo for this
 * question. The view fields are looked up again on every onCreateView call from the one cached
 * root view.
 */
package com.drarovik.main.question2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.app.App;
import com.drarovik.main.event.SaveQuestionState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult;
import com.drarovik.main.retrofit.result.SaveQuestionInfo;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.view.RichText;

import org.greenrobot.eventbus.EventBus;

/**
 * "ValidFragment" silences the lint check on the constructor with parameters; the arguments bundle
 * it fills is what lets the system rebuild the fragment through the empty constructor.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class QuestionFragment3 extends Fragment {

	private RichText titleText;
	private RichText optionTextA;
	private RichText optionTextB;
	private RichText optionTextC;
	private RichText optionTextD;
	private RichText optionTextE;
	private RichText optionTextF;
	private ImageView optionImageA;
	private ImageView optionImageB;
	private ImageView optionImageC;
	private ImageView optionImageD;
	private ImageView optionImageE;
	private ImageView optionImageF;
	private LinearLayout optionLayoutA;
	private LinearLayout optionLayoutB;
	private LinearLayout optionLayoutC;
	private LinearLayout optionLayoutD;
	private LinearLayout optionLayoutE;
	private LinearLayout optionLayoutF;
	
	private LinearLayout analysisLayout;
	private Button detailsButton;
	private RichText analysisText;
	private RichText answerText;
	private TextView yourAnswerText;
	
	// Starts as an empty Children so the field is never null before the constructor or the
	// arguments replace it.
	private ChapterHomeworkResult.Children question = new ChapterHomeworkResult.Children();
	// Both strings collect letters, each followed by a comma, such as "A,C,", and are trimmed to
	// "A,C" before being shown.
	String correctAnswers = "";//正确答案
	String userAnswers = "";//用户答案
	// One-based question number shown in the title; 0 means not yet set, which onCreateView takes
	// as the cue to read the arguments.
	private int questionNumber;
	// Kept across onCreateView calls, so the layout is inflated once per fragment instance and
	// later calls refill the same views.
	private View rootView;
	// The same event object is posted at the end of every onCreateView; its question list carries
	// over between calls.
	private SaveQuestionState answerEvent = new SaveQuestionState();
	// Passed through unchanged into the SaveQuestionInfo sent with the event.
	private String type = "";
	
	// Used when the system recreates the fragment; it leaves questionNumber at 0 so onCreateView
	// restores the state from the arguments.
	public QuestionFragment3(){
		
	}
	// position is the zero-based pager index, so position 0 is shown as question 1;
	// putSerializable requires Children to be Serializable.
	public QuestionFragment3(int position, ChapterHomeworkResult.Children child,
			String type) {
		questionNumber = position+1;
		question = child;
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("questionNumber", questionNumber);
		args.putSerializable("question", question);
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment rebuilt through the empty constructor reads its data back from the arguments.
		if (questionNumber == 0 && getArguments() != null) {
			questionNumber = getArguments().getInt("questionNumber");
			question = (ChapterHomeworkResult.Children) getArguments().getSerializable("question");
			type = getArguments().getString("type");
		}
		if(rootView == null){
			 // Inflated with no parent, so the root's layout params do not come from the
			 // container.
			 rootView = inflater.inflate(R.layout.layout_quuestio_topic_type, null);
		}
		// The letters are collected afresh for each view, so a view made again shows no repeats.
		correctAnswers = "";
		userAnswers = "";
		
		titleText=(RichText) rootView.findViewById(R.id.tv_name);
		
		String typeStr = "";
		// Type codes "1" to "7" each pick a label; any other code leaves it empty and the title
		// starts with "()".
		if("1".equals(question.type))
		{
			typeStr = "单项选择题";
		}
		else if("2".equals(question.type))
		{
			typeStr = "多项选择题";
		}
		else if("3".equals(question.type))
		{
			typeStr = "不定向选择题";
		}
		else if("4".equals(question.type))
		{
			typeStr = "判断题";
		}
		else if("5".equals(question.type))
		{
			typeStr = "问答题";
		}
		else if("6".equals(question.type))
		{
			typeStr = "共享题干";
		}
		else if("7".equals(question.type))
		{
			typeStr = "共享答案";
		}
		// For example, type "2", number 3 and content "X" give the label in brackets followed by
		// "3.X".
		titleText.setRichText("(" + typeStr + ")" + questionNumber+"."+question.content);
		
		optionLayoutA=(LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_a);
		optionLayoutB=(LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_b);
		optionLayoutC=(LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_c);
		optionLayoutD=(LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_d);
		optionLayoutE=(LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_e);
		optionLayoutF=(LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_f);
		
		optionImageA=(ImageView) rootView.findViewById(R.id.vote_submit_select_image_a);
		optionImageB=(ImageView) rootView.findViewById(R.id.vote_submit_select_image_b);
		optionImageC=(ImageView) rootView.findViewById(R.id.vote_submit_select_image_c);
		optionImageD=(ImageView) rootView.findViewById(R.id.vote_submit_select_image_d);
		optionImageE=(ImageView) rootView.findViewById(R.id.vote_submit_select_image_e);
		optionImageF=(ImageView) rootView.findViewById(R.id.vote_submit_select_image_f);
		
		optionTextA=(RichText) rootView.findViewById(R.id.vote_submit_select_text_a);
		optionTextB=(RichText) rootView.findViewById(R.id.vote_submit_select_text_b);
		optionTextC=(RichText) rootView.findViewById(R.id.vote_submit_select_text_c);
		optionTextD=(RichText) rootView.findViewById(R.id.vote_submit_select_text_d);
		optionTextE=(RichText) rootView.findViewById(R.id.vote_submit_select_text_e);
		optionTextF=(RichText) rootView.findViewById(R.id.vote_submit_select_text_f);
		
		analysisLayout=(LinearLayout) rootView.findViewById(R.id.ll_analysis);
		// The analysis area is visible from the start for every type, so the answers are on show
		// as soon as the page opens.
		analysisLayout.setVisibility(View.VISIBLE);
		analysisText=(RichText) rootView.findViewById(R.id.tv_analysis);
		answerText=(RichText) rootView.findViewById(R.id.tv_answer);
		yourAnswerText=(TextView) rootView.findViewById(R.id.tv_answer_you);
		
		detailsButton=(Button) rootView.findViewById(R.id.btn_check_details);
	
		// Options map by index to rows A–F; an index of 6 or more matches no branch and is not
		// shown. A null or empty list leaves all rows as the layout has them.
		if(question.options != null && question.options.size() >0)
		{
			for(int i=0;i<question.options.size();i++)
			{
				// Each branch shows its row and text, then tests the correct answer and then the
				// user answer; when both match, the user styling is applied last and wins, but
				// both letters are still recorded.
				if(i == 0)
				{
					optionLayoutA.setVisibility(View.VISIBLE);
					optionTextA.setRichText(question.options.get(i).content);
					// The answer string holds comma-joined option ids; an option is marked when its
					// whole id is one of them.
					if(StringUtils2.containsId(question.answer, question.options.get(i).id))
					{
						// Correct options get the image ending in 2.
						optionLayoutA.setBackgroundResource(R.color.white3);
						optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
						optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
						
						correctAnswers += "A,";
					}
					// Options the user picked get the image ending in 1, which replaces the
					// correct-answer image when both apply.
					if(StringUtils2.containsId(question.u_answer, question.options.get(i).id))
					{
						optionLayoutA.setBackgroundResource(R.color.white3);
						optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a1);
						optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
						
						userAnswers += "A,";
						
					}
				}
				else if(i == 1)
				{
					optionLayoutB.setVisibility(View.VISIBLE);
					optionTextB.setRichText(question.options.get(i).content);
					if(StringUtils2.containsId(question.answer, question.options.get(i).id))
					{
						optionLayoutB.setBackgroundResource(R.color.white3);
						optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
						optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
						
						correctAnswers += "B,";
					}
					if(StringUtils2.containsId(question.u_answer, question.options.get(i).id))
					{
						optionLayoutB.setBackgroundResource(R.color.white3);
						optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b1);
						optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
						userAnswers += "B,";
					}
				}
				else if(i == 2)
				{
					optionLayoutC.setVisibility(View.VISIBLE);
					optionTextC.setRichText(question.options.get(i).content);
					if(StringUtils2.containsId(question.answer, question.options.get(i).id))
					{
						optionLayoutC.setBackgroundResource(R.color.white3);
						optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
						optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
						
						correctAnswers += "C,";
					}
					if(StringUtils2.containsId(question.u_answer, question.options.get(i).id))
					{
						optionLayoutC.setBackgroundResource(R.color.white3);
						optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c1);
						optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
						
						userAnswers += "C,";
					}
				}
				else if(i == 3)
				{
					optionLayoutD.setVisibility(View.VISIBLE);
					optionTextD.setRichText(question.options.get(i).content);
					if(StringUtils2.containsId(question.answer, question.options.get(i).id))
					{
						optionLayoutD.setBackgroundResource(R.color.white3);
						optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
						optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
						
						correctAnswers += "D,";
					}
					if(StringUtils2.containsId(question.u_answer, question.options.get(i).id))
					{
						optionLayoutD.setBackgroundResource(R.color.white3);
						optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d1);
						optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
						
						userAnswers += "D,";
					}
				}
				else if(i == 4)
				{
					optionLayoutE.setVisibility(View.VISIBLE);
					optionTextE.setRichText(question.options.get(i).content);
					if(StringUtils2.containsId(question.answer, question.options.get(i).id))
					{
						optionLayoutE.setBackgroundResource(R.color.white3);
						optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
						optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
						
						correctAnswers += "E,";
					}
					if(StringUtils2.containsId(question.u_answer, question.options.get(i).id))
					{
						optionLayoutE.setBackgroundResource(R.color.white3);
						optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e1);
						optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
						
						userAnswers += "E,";
					}
				}
				else if(i == 5)
				{
					optionLayoutF.setVisibility(View.VISIBLE);
					optionTextF.setRichText(question.options.get(i).content);
					if(StringUtils2.containsId(question.answer, question.options.get(i).id))
					{
						optionLayoutF.setBackgroundResource(R.color.white3);
						optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
						optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
						
						correctAnswers += "F,";
					}
					if(StringUtils2.containsId(question.u_answer, question.options.get(i).id))
					{
						optionLayoutF.setBackgroundResource(R.color.white3);
						optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f1);
						optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
						
						userAnswers += "F,";
					}
				}
			}
		}
		
		// For type "4", rows A and B get fixed labels in place of any option text. Answer "1"
		// means A and "0" means B, and these replace the letters from the option loop. Any other
		// answer value leaves the loop's letters in place. Rows C–F are hidden.
		if("4".equals(question.type))
		{
			optionLayoutA.setVisibility(View.VISIBLE);
			optionTextA.setText("正确");
			
			optionLayoutB.setVisibility(View.VISIBLE);
			optionTextB.setText("错误");
			
			if("0".equals(question.answer))
			{
				optionLayoutB.setBackgroundResource(R.color.white3);
				optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
				optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
				
				// The user letter comes from u_answer alone, so an unanswered question shows none.
				correctAnswers = "B";
			}
			else if("1".equals(question.answer))
			{
				optionLayoutA.setBackgroundResource(R.color.white3);
				optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
				optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
				
				correctAnswers = "A";
			}
			
			if("1".equals(question.u_answer))
			{
				optionLayoutA.setBackgroundResource(R.color.white3);
				optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a1);
				optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
				
				userAnswers = "A";
			}
			else if("0".equals(question.u_answer))
			{
				optionLayoutB.setBackgroundResource(R.color.white3);
				optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b1);
				optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
				
				userAnswers = "B";
			}
			
			optionLayoutC.setVisibility(View.GONE);
			optionLayoutD.setVisibility(View.GONE);
			optionLayoutE.setVisibility(View.GONE);
			optionLayoutF.setVisibility(View.GONE);
		}
		// For type "5", the details button sets the analysis again and replaces the letters in the
		// answer view with the raw question.answer text.
		if("5".equals(question.type))
		{
			detailsButton.setVisibility(View.VISIBLE);
			detailsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					analysisLayout.setVisibility(View.VISIBLE);
					analysisText.setRichText(question.analysis);
					answerText.setRichText(question.answer);
					
				}
			});
			
		}
		
		// Text views A–E are forced visible; F keeps whatever visibility the layout gives it.
		optionTextA.setVisibility(View.VISIBLE);
		optionTextB.setVisibility(View.VISIBLE);
		optionTextC.setVisibility(View.VISIBLE);
		optionTextD.setVisibility(View.VISIBLE);
		optionTextE.setVisibility(View.VISIBLE);
		
		//截掉最后一个逗号
		if(correctAnswers.endsWith(","))
		{
			correctAnswers = correctAnswers.substring(0,correctAnswers.length()-1);
		}
		
		//截掉最后一个逗号
		if(userAnswers.endsWith(","))
		{
			userAnswers = userAnswers.substring(0,userAnswers.length()-1);
		}
		
		analysisText.setRichText(question.analysis);
		// isSelect is set to "0" both here and again before the save record is built.
		question.setIsSelect("0");
		answerText.setRichText(correctAnswers);
		yourAnswerText.setText(userAnswers);
		
		question.setIsSelect("0");
		// The record carries the user's raw u_answer rather than the letters, with status "1" and
		// an empty correctness flag.
		SaveQuestionInfo info = new SaveQuestionInfo();
		info.setAnswer(question.u_answer);
		info.setItem_id(question.id);
		info.setStatus("1");
		info.setUser_id(App.getUid());
		info.setIs_correct("");
		info.setSubject_id(question.subject_Id);
		info.setType(type);
		
		// Entries with this question's id are removed before the new one is added, so showing the
		// view again replaces its earlier entry instead of piling up copies.
		for (int i = 0; i < answerEvent.questions.size(); i++) {
			if (answerEvent.questions.get(i).getItem_id().equals(question.id)) {
				answerEvent.questions.remove(i);
			}
		}
		// label names the question this post is for, and hasData marks the event as carrying
		// entries for subscribers on the default bus.
		answerEvent.label = question.id;
		answerEvent.questions.add(info);
		answerEvent.hasData = true;
		EventBus.getDefault().post(answerEvent);
		return rootView;
	}
}
