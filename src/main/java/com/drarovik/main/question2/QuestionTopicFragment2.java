/*
 * Shows one exam question held in a ChapterHomeworkResult.Children and records the user's answer
 * to it. onCreateView builds the title from the type code, the question number and the content,
 * fills up to six option rows, and attaches click handlers that depend on the type. Single-choice
 * and true/false handlers mark the chosen row, set chapterItem.u_answer, work out correctness,
 * replace this item's entry in the fragment's SaveQuestionState and post that object on EventBus.
 * Multiple-choice and indefinite-choice handlers toggle per-option flags and call submitSelection,
 * which builds a comma-joined answer and posts the same way. Question-and-answer items get a
 * button that reveals the analysis and the answer.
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

import com.drarovik.main.app.App;
import com.drarovik.main.event.SaveQuestionState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult;
import com.drarovik.main.retrofit.result.SaveQuestionInfo;
import com.drarovik.main.utils.ConfigStore;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.RichText;

import org.greenrobot.eventbus.EventBus;

@SuppressLint({"NewApi", "ValidFragment"})
public class QuestionTopicFragment2 extends Fragment {

	
	// Inflated once and kept. Later onCreateView calls reuse the same view tree and only re-bind
	// the views and listeners.
	private View contentView;

	private RichText titleText;

	private LinearLayout optionLayoutA;
	private LinearLayout optionLayoutB;
	private LinearLayout optionLayoutC;
	private LinearLayout optionLayoutD;

	private ImageView optionImageA;
	private ImageView optionImageB;
	private ImageView optionImageC;
	private ImageView optionImageD;

	private RichText optionTextA;
	private RichText optionTextB;
	private RichText optionTextC;
	private RichText optionTextD;

	private Button checkDetailsButton;
	private LinearLayout analysisLayout;
	private RichText analysisText;
	private RichText answerText;

	// This default is replaced by the constructor argument, or by the arguments a fragment rebuilt
	// through the no-argument constructor reads back.
	private ChapterHomeworkResult.Children chapterItem =new ChapterHomeworkResult.Children();
	// One instance per fragment, mutated and re-posted on every answer. EventBus subscribers
	// receive this same object each time, not a copy. Its questions list keeps the answer entries
	// this fragment has added.
	private SaveQuestionState answerHolder =new SaveQuestionState();

	private RichText optionTextE;
	private ImageView optionImageF;
	private LinearLayout optionLayoutE;
	private LinearLayout optionLayoutF;
	private ImageView optionImageE;
	private RichText optionTextF;

	// "1" for correct and "0" for wrong. It is overwritten by each click handler and by
	// submitSelection before it goes into a SaveQuestionInfo.
	String isCorrect="1";
	// Toggle flags for options A to F, used only by the multiple and indefinite choice types. Each
	// is 0 or 1, and submitSelection reads them to build the answer and to count the selections.
	int  selectedA=0;
    int  selectedB=0;
    int  selectedC=0;
    int  selectedD=0;
    int  selectedE=0;
    int  selectedF=0;
    // Passed through unchanged into every SaveQuestionInfo via setType. It is separate from
    // chapterItem.type, which chooses the layout and the handlers.
    private String questionType="";
  
	// The framework recreates fragments through this no-argument constructor. The fields then keep
	// their defaults until onCreateView reads the arguments back.
	public QuestionTopicFragment2(){
		
	}
	  /**
     * 用于对Fragment进行初始化
     */
    public QuestionTopicFragment2(int questionNumber,ChapterHomeworkResult.Children chapterItem,String questionType) {
      // Converts the caller's zero-based index into the number shown in the title, so index 0 is
      // displayed as 1.
      this.questionNumber=questionNumber+1;
      this.chapterItem=chapterItem;
      this.questionType=questionType;
      // The same three values are also put in the arguments bundle. A fragment recreated by the
      // framework can then recover them in onCreateView; chapterItem must therefore be
      // Serializable.
      Bundle args=new Bundle();
      args.putInt("questionNumber",this.questionNumber);
      args.putSerializable("chapterItem",chapterItem);
      args.putString("questionType",questionType);
      setArguments(args);
    }
    // Zero only until it is set. For any non-negative index the data constructor leaves it at 1 or
    // more, which is why onCreateView uses 0 as the signal to read the arguments.
    private int questionNumber;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment rebuilt through the empty constructor reads its data back from the arguments.
		if (questionNumber==0 && getArguments()!=null) {
			// The stored value is already one-based, so no further +1 is applied here.
			questionNumber=getArguments().getInt("questionNumber");
			chapterItem=(ChapterHomeworkResult.Children) getArguments().getSerializable("chapterItem");
			questionType=getArguments().getString("questionType");
		}
		// 避免多次从xml中加载布局文件
		if (contentView == null) {
			contentView = inflater.inflate(
					R.layout.layout_quuestio_topic_type, null);
		}
		titleText = (RichText) contentView.findViewById(R.id.tv_name);
		// Maps type codes "1" to "7" to display labels. Any other code leaves the label empty, so
		// the title starts with "()".
		String typeName="";
		  if("1".equals(chapterItem.type)){
			  typeName="单项选择题";
	        }else if("2".equals(chapterItem.type)){
	        	typeName="多项选择题";
	        }else if("3".equals(chapterItem.type)){
	        	typeName="不定向选择题";
	        }
	        else if("4".equals(chapterItem.type)){
	        	typeName="判断题";
	        }else if("5".equals(chapterItem.type)){
	        	typeName="问答题";
	        }else if("6".equals(chapterItem.type)){
	        	typeName="共享题干";
	        }else if("7".equals(chapterItem.type)){
	        	typeName="共享答案";
	        }
		// For example, type "4", questionNumber 3 and content "Is X true?" give "(判断题)3.Is X
		// true?". The whole string is passed to RichText for rendering.
		titleText.setRichText("("+typeName+")"+ questionNumber+ "."+chapterItem.content);
		
		
		
		LogUtil.log("共享题干..." + titleText.getText().toString());
		
		optionLayoutA = (LinearLayout) contentView
				.findViewById(R.id.activity_prepare_test_layout_a);
		optionLayoutB = (LinearLayout) contentView
				.findViewById(R.id.activity_prepare_test_layout_b);
		optionLayoutC = (LinearLayout) contentView
				.findViewById(R.id.activity_prepare_test_layout_c);
		optionLayoutD = (LinearLayout) contentView
				.findViewById(R.id.activity_prepare_test_layout_d);
		optionLayoutE = (LinearLayout) contentView
				.findViewById(R.id.activity_prepare_test_layout_e);
		optionLayoutF = (LinearLayout) contentView
				.findViewById(R.id.activity_prepare_test_layout_f);
		
		optionImageA = (ImageView) contentView
				.findViewById(R.id.vote_submit_select_image_a);
		optionImageB = (ImageView) contentView
				.findViewById(R.id.vote_submit_select_image_b);
		optionImageC = (ImageView) contentView
				.findViewById(R.id.vote_submit_select_image_c);
		optionImageD = (ImageView) contentView
				.findViewById(R.id.vote_submit_select_image_d);
		optionImageE = (ImageView) contentView
				.findViewById(R.id.vote_submit_select_image_e);
		optionImageF = (ImageView) contentView
				.findViewById(R.id.vote_submit_select_image_f);
		
		optionTextA = (RichText) contentView
				.findViewById(R.id.vote_submit_select_text_a);
		optionTextB = (RichText) contentView
				.findViewById(R.id.vote_submit_select_text_b);
		optionTextC = (RichText) contentView
				.findViewById(R.id.vote_submit_select_text_c);
		optionTextD = (RichText) contentView
				.findViewById(R.id.vote_submit_select_text_d);
		optionTextE = (RichText) contentView
				.findViewById(R.id.vote_submit_select_text_e);
		optionTextF = (RichText) contentView
				.findViewById(R.id.vote_submit_select_text_f);
		
		checkDetailsButton = (Button) contentView
				.findViewById(R.id.btn_check_details);
		analysisLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_analysis);
		analysisText = (RichText) contentView.findViewById(R.id.tv_analysis);
		answerText = (RichText) contentView.findViewById(R.id.tv_answer);


		// Only the first six options are shown; any beyond index 5 are ignored. Rows for missing
		// options are not changed here, so they keep whatever visibility the layout gives them.
		if (chapterItem.options!=null && chapterItem.options.size() > 0) {
			for (int i = 0; i < chapterItem.options.size(); i++) {
				if (i == 0) {
					optionLayoutA.setVisibility(View.VISIBLE);
					optionTextA.setRichText(chapterItem.options.get(i).content);
				} else if (i == 1) {
					optionLayoutB.setVisibility(View.VISIBLE);
					optionTextB.setRichText(chapterItem.options.get(i).content);
				} else if (i == 2) {
					optionLayoutC.setVisibility(View.VISIBLE);
					optionTextC.setRichText(chapterItem.options.get(i).content);
				} else if (i == 3) {
					optionLayoutD.setVisibility(View.VISIBLE);
					optionTextD.setRichText(chapterItem.options.get(i).content);
				} else if (i == 4) {
					optionLayoutE.setVisibility(View.VISIBLE);
					optionTextE.setRichText(chapterItem.options.get(i).content);
				} else if (i == 5) {
					optionLayoutF.setVisibility(View.VISIBLE);
					optionTextF.setRichText(chapterItem.options.get(i).content);
				} 
			}
		}
		//判断题选项
		if ("4".equals(chapterItem.type)) {
			// True/false items reuse rows A and B with fixed labels and hide rows C to F. This
			// overrides whatever the options loop above made visible.
			optionLayoutA.setVisibility(View.VISIBLE);
			optionTextA.setText("正确");
			optionLayoutB.setVisibility(View.VISIBLE);
			optionTextB.setText("错误");
			optionLayoutC.setVisibility(View.GONE);
			optionLayoutD.setVisibility(View.GONE);
			optionLayoutE.setVisibility(View.GONE);
			optionLayoutF.setVisibility(View.GONE);
		}
		// 问答题
		if ("5".equals(chapterItem.type)) {
			// The answer and the analysis stay hidden until the button is pressed.
			// Question-and-answer items get no option click handlers, because none of the branches
			// below match type "5".
			checkDetailsButton.setVisibility(View.VISIBLE);
			checkDetailsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					analysisLayout.setVisibility(View.VISIBLE);
					analysisText.setRichText(chapterItem.analysis);
					answerText.setRichText(chapterItem.answer);
				}
			});
		}
		
		// Makes the option text views visible for every type. A row whose layout is GONE still
		// hides its text.
		optionTextA.setVisibility(View.VISIBLE);
		optionTextB.setVisibility(View.VISIBLE);
		optionTextC.setVisibility(View.VISIBLE);
		optionTextD.setVisibility(View.VISIBLE);
		optionTextE.setVisibility(View.VISIBLE);
		
		
		//单选题选择答案
		if("1".equals(chapterItem.type)) {
			// Single-choice branch: each of the six rows gets a handler with the same steps,
			// differing only in the option index and which row is highlighted.
			optionLayoutA.setOnClickListener(new ClickListener() {

				@Override
				public void onViewClick(View v) {
					// Saves the chosen letter under a key built from the displayed question
					// number. The other single-choice rows, and the true/false rows, use the
					// "mySelectType" prefix instead.
					ConfigStore.getInstance(getActivity()).putString(
							"mySelectTypeType" + questionNumber, "A");
					
					// The selected row gets the white3 background, the "1" icon variant and the
					// colorPrim text. Every other row is reset to white, the "3" variant and
					// black_back, so only one row looks selected.
					optionLayoutA.setBackgroundResource(R.color.white3);
					optionImageA
							.setImageResource(R.drawable.ic_practice_test_normal_a1);
					optionTextA.setTextColor(getResources().getColor(
							R.color.colorPrim));
					optionLayoutB.setBackgroundResource(R.color.white);
					optionImageB
							.setImageResource(R.drawable.ic_practice_test_normal_b3);
					optionTextB.setTextColor(getResources().getColor(
							R.color.black_back));
					
					optionLayoutC.setBackgroundResource(R.color.white);
					optionImageC
							.setImageResource(R.drawable.ic_practice_test_normal_c3);
					optionTextC.setTextColor(getResources().getColor(
							R.color.black_back));
					
					optionLayoutD.setBackgroundResource(R.color.white);
					optionImageD
							.setImageResource(R.drawable.ic_practice_test_normal_d3);
					optionTextD.setTextColor(getResources().getColor(
							R.color.black_back));
					
					optionLayoutE.setBackgroundResource(R.color.white);
					optionImageE
							.setImageResource(R.drawable.ic_practice_test_normal_e3);
					optionTextE.setTextColor(getResources().getColor(
							R.color.black_back));
					optionLayoutF.setBackgroundResource(R.color.white);
					optionImageF
							.setImageResource(R.drawable.ic_practice_test_normal_f3);
					optionTextF.setTextColor(getResources().getColor(
							R.color.black_back));
					// The user's answer is the option's id, not its letter. Calling equals on
					// chapterItem.answer expects it to be non-null, and get(0) expects the options
					// list to hold that index.
					chapterItem.setIsSelect("0");
					chapterItem.u_answer = chapterItem.options.get(0).id;
					
					// For example, with answer "12", tapping option A whose id is "11" gives "0",
					// while tapping B with id "12" gives "1".
					if (chapterItem.answer.equals(chapterItem.options.get(0).id)) {
						isCorrect = "1";
					} else {
						isCorrect = "0";
					}
					
					// Builds the record posted for this item: the chosen id, the item and subject
					// ids, the user id from App, status "1", correctness and the question type.
					SaveQuestionInfo localSaveQuestionInfo = new SaveQuestionInfo();
					localSaveQuestionInfo
							.setAnswer(chapterItem.options.get(0).id);
					localSaveQuestionInfo.setItem_id(chapterItem.id);
					localSaveQuestionInfo.setStatus("1");
					localSaveQuestionInfo.setUser_id(App.getUid());
					localSaveQuestionInfo.setIs_correct(isCorrect);
					localSaveQuestionInfo
							.setSubject_id(chapterItem.subject_Id);
					localSaveQuestionInfo.setType(questionType);
					// Drops any earlier entry for this item before the new one is added, so the
					// list ends with this item's latest answer.
					for (int i = 0; i < answerHolder.questions.size(); i++) {
						if (answerHolder.questions.get(i).getItem_id()
								.equals(chapterItem.id))
							answerHolder.questions.remove(i);
					}
					// label names the item that changed last. hasData and hasMore are set to true
					// on every single-choice answer before posting.
					answerHolder.label = chapterItem.id;
					answerHolder.questions.add(localSaveQuestionInfo);
					answerHolder.hasData = true;
					answerHolder.hasMore=true;
					// Posts the shared holder object itself. Subscribers see the whole accumulated
					// list, not just this answer.
					EventBus.getDefault().post(answerHolder);
				
					
					
				}
				
			});
			
			// Same steps as row A with option index 1.
			optionLayoutB.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {
					ConfigStore.getInstance(getActivity()).putString("mySelectType" + questionNumber,
							"B");
					
					optionLayoutA.setBackgroundResource(R.color.white);
					optionImageA
							.setImageResource(R.drawable.ic_practice_test_normal_a3);
					optionTextA.setTextColor(getResources().getColor(
							R.color.black_back));
					optionLayoutB.setBackgroundResource(R.color.white3);
					optionImageB
							.setImageResource(R.drawable.ic_practice_test_normal_b1);
					optionTextB.setTextColor(getResources().getColor(
							R.color.colorPrim));
					
					
					optionLayoutC.setBackgroundResource(R.color.white);
					optionImageC
							.setImageResource(R.drawable.ic_practice_test_normal_c3);
					optionTextC.setTextColor(getResources().getColor(
							R.color.black_back));
					
					optionLayoutD.setBackgroundResource(R.color.white);
					optionImageD
							.setImageResource(R.drawable.ic_practice_test_normal_d3);
					optionTextD.setTextColor(getResources().getColor(
							R.color.black_back));
					
					optionLayoutE.setBackgroundResource(R.color.white);
					optionImageE
							.setImageResource(R.drawable.ic_practice_test_normal_e3);
					optionTextE.setTextColor(getResources().getColor(
							R.color.black_back));
					optionLayoutF.setBackgroundResource(R.color.white);
					optionImageF
							.setImageResource(R.drawable.ic_practice_test_normal_f3);
					optionTextF.setTextColor(getResources().getColor(
							R.color.black_back));
					
					chapterItem.setIsSelect("0");
					chapterItem.u_answer = chapterItem.options.get(1).id;
					if (chapterItem.answer.equals(chapterItem.options.get(1).id)) {
						isCorrect = "1";
					} else {
						isCorrect = "0";
					}

					SaveQuestionInfo localSaveQuestionInfo = new SaveQuestionInfo();
					localSaveQuestionInfo
							.setAnswer(chapterItem.options.get(1).id);
					localSaveQuestionInfo.setItem_id(chapterItem.id);
					localSaveQuestionInfo.setStatus("1");
					localSaveQuestionInfo.setUser_id(App.getUid());
					localSaveQuestionInfo.setIs_correct(isCorrect);
					localSaveQuestionInfo
							.setSubject_id(chapterItem.subject_Id);
					localSaveQuestionInfo.setType(questionType);
					for (int j = 0; j < answerHolder.questions.size(); j++) {
						if (answerHolder.questions.get(j).getItem_id()
								.equals(chapterItem.id))
							answerHolder.questions.remove(j);
					}
					answerHolder.label = chapterItem.id;
					answerHolder.questions.add(localSaveQuestionInfo);
					answerHolder.hasData = true;
					answerHolder.hasMore=true;
					EventBus.getDefault().post(answerHolder);
				
				}

			});
			
			// Same steps with option index 2.
			optionLayoutC.setOnClickListener(new ClickListener() {
				@Override
				public void onViewClick(View v) {
					ConfigStore.getInstance(getActivity()).putString("mySelectType" + questionNumber,
							"C");
					
					optionLayoutA.setBackgroundResource(R.color.white);
					optionImageA
							.setImageResource(R.drawable.ic_practice_test_normal_a3);
					optionTextA.setTextColor(getResources().getColor(
							R.color.black_back));
					optionLayoutB.setBackgroundResource(R.color.white);
					optionImageB
							.setImageResource(R.drawable.ic_practice_test_normal_b3);
					optionTextB.setTextColor(getResources().getColor(
							R.color.black_back));
					
					optionLayoutC.setBackgroundResource(R.color.white3);
					optionImageC
							.setImageResource(R.drawable.ic_practice_test_normal_c1);
					optionTextC.setTextColor(getResources().getColor(
							R.color.colorPrim));
					
					optionLayoutD.setBackgroundResource(R.color.white);
					optionImageD
							.setImageResource(R.drawable.ic_practice_test_normal_d3);
					optionTextD.setTextColor(getResources().getColor(
							R.color.black_back));
					
					optionLayoutE.setBackgroundResource(R.color.white);
					optionImageE
							.setImageResource(R.drawable.ic_practice_test_normal_e3);
					optionTextE.setTextColor(getResources().getColor(
							R.color.black_back));
					optionLayoutF.setBackgroundResource(R.color.white);
					optionImageF
							.setImageResource(R.drawable.ic_practice_test_normal_f3);
					optionTextF.setTextColor(getResources().getColor(
							R.color.black_back));
					
					chapterItem.setIsSelect("0");
					chapterItem.u_answer = chapterItem.options.get(2).id;
					if (chapterItem.answer.equals(chapterItem.options.get(2).id)) {
						isCorrect = "1";
					} else {
						isCorrect = "0";
					}

					SaveQuestionInfo localSaveQuestionInfo = new SaveQuestionInfo();
					localSaveQuestionInfo
							.setAnswer(chapterItem.options.get(2).id);
					localSaveQuestionInfo.setItem_id(chapterItem.id);
					localSaveQuestionInfo.setStatus("1");
					localSaveQuestionInfo.setUser_id(App.getUid());
					localSaveQuestionInfo.setIs_correct(isCorrect);
					localSaveQuestionInfo
							.setSubject_id(chapterItem.subject_Id);
					localSaveQuestionInfo.setType(questionType);
					for (int j = 0; j < answerHolder.questions.size(); j++) {
						if (answerHolder.questions.get(j).getItem_id()
								.equals(chapterItem.id))
							answerHolder.questions.remove(j);
					}
					answerHolder.label = chapterItem.id;
					answerHolder.questions.add(localSaveQuestionInfo);
					answerHolder.hasData = true;
					answerHolder.hasMore=true;
					EventBus.getDefault().post(answerHolder);
				}

			});
			
			// Same steps with option index 3.
			optionLayoutD.setOnClickListener(new ClickListener() {
				
				@Override
				public void onViewClick(View v) {
					ConfigStore.getInstance(getActivity()).putString("mySelectType" + questionNumber,
							"D");
					
					optionLayoutA.setBackgroundResource(R.color.white);
					optionImageA
							.setImageResource(R.drawable.ic_practice_test_normal_a3);
					optionTextA.setTextColor(getResources().getColor(
							R.color.black_back));
					optionLayoutB.setBackgroundResource(R.color.white);
					optionImageB
							.setImageResource(R.drawable.ic_practice_test_normal_b3);
					optionTextB.setTextColor(getResources().getColor(
							R.color.black_back));
					
					optionLayoutC.setBackgroundResource(R.color.white);
					optionImageC
							.setImageResource(R.drawable.ic_practice_test_normal_c3);
					optionTextC.setTextColor(getResources().getColor(
							R.color.black_back));
					
					optionLayoutD.setBackgroundResource(R.color.white3);
					optionImageD
							.setImageResource(R.drawable.ic_practice_test_normal_d1);
					optionTextD.setTextColor(getResources().getColor(
							R.color.colorPrim));
					
					optionLayoutE.setBackgroundResource(R.color.white);
					optionImageE
							.setImageResource(R.drawable.ic_practice_test_normal_e3);
					optionTextE.setTextColor(getResources().getColor(
							R.color.black_back));
					optionLayoutF.setBackgroundResource(R.color.white);
					optionImageF
							.setImageResource(R.drawable.ic_practice_test_normal_f3);
					optionTextF.setTextColor(getResources().getColor(
							R.color.black_back));
					
					chapterItem.setIsSelect("0");
					chapterItem.u_answer = chapterItem.options.get(3).id;
					if (chapterItem.answer.equals(chapterItem.options.get(3).id)) {
						isCorrect = "1";
					} else {
						isCorrect = "0";
					}

					SaveQuestionInfo localSaveQuestionInfo = new SaveQuestionInfo();
					localSaveQuestionInfo
							.setAnswer(chapterItem.options.get(3).id);
					localSaveQuestionInfo.setItem_id(chapterItem.id);
					localSaveQuestionInfo.setStatus("1");
					localSaveQuestionInfo.setUser_id(App.getUid());
					localSaveQuestionInfo.setIs_correct(isCorrect);
					localSaveQuestionInfo
							.setSubject_id(chapterItem.subject_Id);
					localSaveQuestionInfo.setType(questionType);
					for (int j = 0; j < answerHolder.questions.size(); j++) {
						if (answerHolder.questions.get(j).getItem_id()
								.equals(chapterItem.id))
							answerHolder.questions.remove(j);
					}
					answerHolder.label = chapterItem.id;
					answerHolder.questions.add(localSaveQuestionInfo);
					answerHolder.hasData = true;
					answerHolder.hasMore=true;
					EventBus.getDefault().post(answerHolder);
				}
			});
			
			// Same steps with option index 4.
			optionLayoutE.setOnClickListener(new ClickListener() {
				
				@Override
				public void onViewClick(View v) {
					ConfigStore.getInstance(getActivity()).putString("mySelectType" + questionNumber,
							"E");
					
					optionLayoutA.setBackgroundResource(R.color.white);
					optionImageA
							.setImageResource(R.drawable.ic_practice_test_normal_a3);
					optionTextA.setTextColor(getResources().getColor(
							R.color.black_back));
					optionLayoutB.setBackgroundResource(R.color.white);
					optionImageB
							.setImageResource(R.drawable.ic_practice_test_normal_b3);
					optionTextB.setTextColor(getResources().getColor(
							R.color.black_back));
					
					optionLayoutC.setBackgroundResource(R.color.white);
					optionImageC
							.setImageResource(R.drawable.ic_practice_test_normal_c3);
					optionTextC.setTextColor(getResources().getColor(
							R.color.black_back));
					
					optionLayoutD.setBackgroundResource(R.color.white);
					optionImageD
							.setImageResource(R.drawable.ic_practice_test_normal_d3);
					optionTextD.setTextColor(getResources().getColor(
							R.color.black_back));
					
					optionLayoutE.setBackgroundResource(R.color.white3);
					optionImageE
							.setImageResource(R.drawable.ic_practice_test_normal_e1);
					optionTextE.setTextColor(getResources().getColor(
							R.color.colorPrim));
					
					optionLayoutF.setBackgroundResource(R.color.white);
					optionImageF
							.setImageResource(R.drawable.ic_practice_test_normal_f3);
					optionTextF.setTextColor(getResources().getColor(
							R.color.black_back));
					
					chapterItem.setIsSelect("0");
					chapterItem.u_answer = chapterItem.options.get(4).id;
					if (chapterItem.answer.equals(chapterItem.options.get(4).id)) {
						isCorrect = "1";
					} else {
						isCorrect = "0";
					}

					SaveQuestionInfo localSaveQuestionInfo = new SaveQuestionInfo();
					localSaveQuestionInfo
							.setAnswer(chapterItem.options.get(4).id);
					localSaveQuestionInfo.setItem_id(chapterItem.id);
					localSaveQuestionInfo.setStatus("1");
					localSaveQuestionInfo.setUser_id(App.getUid());
					localSaveQuestionInfo.setIs_correct(isCorrect);
					localSaveQuestionInfo
							.setSubject_id(chapterItem.subject_Id);
					localSaveQuestionInfo.setType(questionType);
					for (int j = 0; j < answerHolder.questions.size(); j++) {
						if (answerHolder.questions.get(j).getItem_id()
								.equals(chapterItem.id))
							answerHolder.questions.remove(j);
					}
					answerHolder.label = chapterItem.id;
					answerHolder.questions.add(localSaveQuestionInfo);
					answerHolder.hasData = true;
					answerHolder.hasMore=true;
					EventBus.getDefault().post(answerHolder);
				}
			});
			
			// Same steps with option index 5. It fails if the options list has fewer than six
			// entries.
			optionLayoutF.setOnClickListener(new ClickListener() {
				
				@Override
				public void onViewClick(View v) {
					ConfigStore.getInstance(getActivity()).putString("mySelectType" + questionNumber,
							"F");
					
					optionLayoutA.setBackgroundResource(R.color.white);
					optionImageA
							.setImageResource(R.drawable.ic_practice_test_normal_a3);
					optionTextA.setTextColor(getResources().getColor(
							R.color.black_back));
					optionLayoutB.setBackgroundResource(R.color.white);
					optionImageB
							.setImageResource(R.drawable.ic_practice_test_normal_b3);
					optionTextB.setTextColor(getResources().getColor(
							R.color.black_back));
					
					optionLayoutC.setBackgroundResource(R.color.white);
					optionImageC
							.setImageResource(R.drawable.ic_practice_test_normal_c3);
					optionTextC.setTextColor(getResources().getColor(
							R.color.black_back));
					
					optionLayoutD.setBackgroundResource(R.color.white);
					optionImageD
							.setImageResource(R.drawable.ic_practice_test_normal_d3);
					optionTextD.setTextColor(getResources().getColor(
							R.color.black_back));
					
					optionLayoutE.setBackgroundResource(R.color.white);
					optionImageE
							.setImageResource(R.drawable.ic_practice_test_normal_e3);
					optionTextE.setTextColor(getResources().getColor(
							R.color.black_back));
					
					optionLayoutF.setBackgroundResource(R.color.white3);
					optionImageF
							.setImageResource(R.drawable.ic_practice_test_normal_f1);
					optionTextF.setTextColor(getResources().getColor(
							R.color.colorPrim));
					
					chapterItem.setIsSelect("0");
					chapterItem.u_answer = chapterItem.options.get(5).id;
					if (chapterItem.answer.equals(chapterItem.options.get(5).id)) {
						isCorrect = "1";
					} else {
						isCorrect = "0";
					}

					SaveQuestionInfo localSaveQuestionInfo = new SaveQuestionInfo();
					localSaveQuestionInfo
							.setAnswer(chapterItem.options.get(5).id);
					localSaveQuestionInfo.setItem_id(chapterItem.id);
					localSaveQuestionInfo.setStatus("1");
					localSaveQuestionInfo.setUser_id(App.getUid());
					localSaveQuestionInfo.setIs_correct(isCorrect);
					localSaveQuestionInfo
							.setSubject_id(chapterItem.subject_Id);
					localSaveQuestionInfo.setType(questionType);
					for (int j = 0; j < answerHolder.questions.size(); j++) {
						if (answerHolder.questions.get(j).getItem_id()
								.equals(chapterItem.id))
							answerHolder.questions.remove(j);
					}
					answerHolder.label = chapterItem.id;
					answerHolder.questions.add(localSaveQuestionInfo);
					answerHolder.hasData = true;
					answerHolder.hasMore=true;
					EventBus.getDefault().post(answerHolder);
				}
			});
		}else 
			//多选题答案选择
			if ("2".equals(chapterItem.type)||"3".equals(chapterItem.type)) {
			// Multiple and indefinite choice: a tap flips that row between selected and unselected
			// styling. The answer is then rebuilt from all six flags, so the order of taps does
			// not affect the result.
			optionLayoutA.setOnClickListener(new ClickListener() {

				@Override
				public void onViewClick(View v) {
					// 0 means not selected. The first tap selects and the second deselects, after
					// which the flag is 0 again.
					if (selectedA == 0) {
						optionImageA
								.setImageResource(R.drawable.ic_practice_test_normal_a1);
						optionTextA.setTextColor(getResources().getColor(
								R.color.colorPrim));
						optionLayoutA
								.setBackgroundResource(R.color.white3);
						selectedA = 1;
					} else {
						optionLayoutA
								.setBackgroundResource(R.color.white);
						optionImageA
								.setImageResource(R.drawable.ic_practice_test_normal_a3);
						optionTextA.setTextColor(getResources().getColor(
								R.color.black_back));
						selectedA = 0;
					}
					// Called after every toggle, including one that clears the last selection. An
					// empty answer is therefore also posted.
					submitSelection();
				}
			});

			optionLayoutB.setOnClickListener(new ClickListener() {

				@Override
				public void onViewClick(View v) {
					if (selectedB == 0) {
						optionLayoutB
								.setBackgroundResource(R.color.white3);
						optionImageB
								.setImageResource(R.drawable.ic_practice_test_normal_b1);
						optionTextB.setTextColor(getResources().getColor(
								R.color.colorPrim));
						selectedB = 1;
					} else {
						optionLayoutB
								.setBackgroundResource(R.color.white);
						optionImageB
								.setImageResource(R.drawable.ic_practice_test_normal_b3);
						optionTextB.setTextColor(getResources().getColor(
								R.color.black_back));
						selectedB = 0;
					}
					submitSelection();
				}
			});

			optionLayoutC.setOnClickListener(new ClickListener() {

				@Override
				public void onViewClick(View v) {
					if (selectedC == 0) {
						optionLayoutC
								.setBackgroundResource(R.color.white3);
						optionImageC
								.setImageResource(R.drawable.ic_practice_test_normal_c1);
						optionTextC.setTextColor(getResources().getColor(
								R.color.colorPrim));
						selectedC = 1;
					} else {
						optionLayoutC
								.setBackgroundResource(R.color.white);
						optionImageC
								.setImageResource(R.drawable.ic_practice_test_normal_c3);
						optionTextC.setTextColor(getResources().getColor(
								R.color.black_back));
						selectedC = 0;
					}
					submitSelection();
				}
			});

			optionLayoutD.setOnClickListener(new ClickListener() {

				@Override
				public void onViewClick(View v) {
					if (selectedD == 0) {
						optionLayoutD
								.setBackgroundResource(R.color.white3);
						optionImageD
								.setImageResource(R.drawable.ic_practice_test_normal_d1);
						optionTextD.setTextColor(getResources().getColor(
								R.color.colorPrim));
						selectedD = 1;
					} else {
						optionLayoutD
								.setBackgroundResource(R.color.white);
						optionImageD
								.setImageResource(R.drawable.ic_practice_test_normal_d3);
						optionTextD.setTextColor(getResources().getColor(
								R.color.black_back));
						selectedD = 0;
					}
					submitSelection();
				}
			});
			
			optionLayoutE.setOnClickListener(new ClickListener() {
				
				@Override
				public void onViewClick(View v) {
					if (selectedE == 0) {
						optionLayoutE
								.setBackgroundResource(R.color.white3);
						optionImageE
								.setImageResource(R.drawable.ic_practice_test_normal_e1);
						optionTextE.setTextColor(getResources().getColor(
								R.color.colorPrim));
						selectedE = 1;
					} else {
						optionLayoutE
								.setBackgroundResource(R.color.white);
						optionImageE
								.setImageResource(R.drawable.ic_practice_test_normal_e3);
						optionTextE.setTextColor(getResources().getColor(
								R.color.black_back));
						selectedE = 0;
					}
					submitSelection();
				}
			});
			
			optionLayoutF.setOnClickListener(new ClickListener() {
				
				@Override
				public void onViewClick(View v) {
					if (selectedF == 0) {
						optionLayoutF
								.setBackgroundResource(R.color.white3);
						optionImageF
								.setImageResource(R.drawable.ic_practice_test_normal_f1);
						optionTextF.setTextColor(getResources().getColor(
								R.color.colorPrim));
						selectedF = 1;
					} else {
						optionLayoutF
								.setBackgroundResource(R.color.white);
						optionImageF
								.setImageResource(R.drawable.ic_practice_test_normal_f3);
						optionTextF.setTextColor(getResources().getColor(
								R.color.black_back));
						selectedF = 0;
					}
					submitSelection();
				}
			});
		} else if ("4".equals(chapterItem.type)) {
			//判断题选择答案
			optionLayoutA.setOnClickListener(new ClickListener() {

				// True/false: row A means true and stores "1", row B means false and stores "0".
				// These fixed values are compared with chapterItem.answer instead of option ids.
				@Override
				public void onViewClick(View v) {
					ConfigStore.getInstance(getActivity()).putString("mySelectType" + questionNumber,
							"A");
					
					optionLayoutA.setBackgroundResource(R.color.white3);
					optionImageA
							.setImageResource(R.drawable.ic_practice_test_normal_a1);
					optionTextA.setTextColor(getResources().getColor(
							R.color.colorPrim));
					optionLayoutB.setBackgroundResource(R.color.white);
					optionImageB
							.setImageResource(R.drawable.ic_practice_test_normal_b3);
					optionTextB.setTextColor(getResources().getColor(
							R.color.black_back));
					chapterItem.setIsSelect("0");
					// Comparing "1".equals(answer) rather than answer.equals tolerates a null
					// chapterItem.answer, which then counts as wrong.
					chapterItem.u_answer = "1";
					if ("1".equals(chapterItem.answer)) {
						isCorrect = "1";
					} else {
						isCorrect = "0";
					}
					SaveQuestionInfo localSaveQuestionInfo = new SaveQuestionInfo();
					localSaveQuestionInfo.setAnswer("1");
					localSaveQuestionInfo.setItem_id(chapterItem.id);
					localSaveQuestionInfo.setStatus("1");
					localSaveQuestionInfo.setUser_id(App.getUid());
					localSaveQuestionInfo.setIs_correct(isCorrect);
					localSaveQuestionInfo
							.setSubject_id(chapterItem.subject_Id);
					localSaveQuestionInfo.setType(questionType);
					// Same replace-then-add pattern as the single-choice handlers, keyed on
					// chapterItem.id.
					for (int i = 0; i < answerHolder.questions.size(); i++) {
						if (answerHolder.questions.get(i).getItem_id()
								.equals(chapterItem.id))
							answerHolder.questions.remove(i);
					}
					answerHolder.label = chapterItem.id;
					answerHolder.questions.add(localSaveQuestionInfo);
					answerHolder.hasData = true;
					answerHolder.hasMore=true;
					EventBus.getDefault().post(answerHolder);
				}

			});

			optionLayoutB.setOnClickListener(new ClickListener() {

				@Override
				public void onViewClick(View v) {
					ConfigStore.getInstance(getActivity()).putString("mySelectType" + questionNumber,
							"B");
					
					optionLayoutA.setBackgroundResource(R.color.white);
					optionImageA
							.setImageResource(R.drawable.ic_practice_test_normal_a3);
					optionTextA.setTextColor(getResources().getColor(
							R.color.black_back));
					optionLayoutB.setBackgroundResource(R.color.white3);
					optionImageB
							.setImageResource(R.drawable.ic_practice_test_normal_b1);
					optionTextB.setTextColor(getResources().getColor(
							R.color.colorPrim));
					chapterItem.setIsSelect("0");
					// Row B records "0"; it is correct only when chapterItem.answer is exactly
					// "0".
					chapterItem.u_answer = "0";
					if ("0".equals(chapterItem.answer)) {
						isCorrect = "1";
					} else {
						isCorrect = "0";
					}
					SaveQuestionInfo localSaveQuestionInfo = new SaveQuestionInfo();
					localSaveQuestionInfo.setAnswer("0");
					localSaveQuestionInfo.setItem_id(chapterItem.id);
					localSaveQuestionInfo.setStatus("1");
					localSaveQuestionInfo.setUser_id(App.getUid());
					localSaveQuestionInfo.setIs_correct(isCorrect);
					localSaveQuestionInfo
							.setSubject_id(chapterItem.subject_Id);
					localSaveQuestionInfo.setType(questionType);
					for (int i = 0; i < answerHolder.questions.size(); i++) {
						if (answerHolder.questions.get(i).getItem_id()
								.equals(chapterItem.id))
							answerHolder.questions.remove(i);
					}
					answerHolder.label = chapterItem.id;
					answerHolder.questions.add(localSaveQuestionInfo);
					answerHolder.hasData = true;
					answerHolder.hasMore=true;
					EventBus.getDefault().post(answerHolder);
				}
			});
		}
		return contentView;
	}
    // Rebuilds the answer from the six selection flags in fixed A-to-F order and posts it. For
    // example, with ids 11, 12 and 13 on A, B and C, selecting C and then A gives "11,13". Each
    // set flag needs the matching option index to exist.
    public void submitSelection()
    {
      String selectString="";
      String answer="";
   
      // Each selected option adds its id and a trailing comma. selectString collects the letters
      // but is not used further in this method.
      if(selectedA==1)
      {
        selectString+="A";
        answer+=chapterItem.options.get(0).id+","; 
      }
      if(selectedB==1)
      {
        selectString+="B";
      	answer+=chapterItem.options.get(1).id+",";
      }
      if(selectedC==1)
      {
        selectString+="C";
      	answer+=chapterItem.options.get(2).id+",";
      }
      if(selectedD==1)
      {
        selectString+="D";
      	answer+=chapterItem.options.get(3).id+",";
      }
      
      if(selectedE==1)
      {
        selectString+="E";
      	answer+=chapterItem.options.get(4).id+",";
      }
      if(selectedF==1)
      {
        selectString+="F";
      	answer+=chapterItem.options.get(5).id+",";
      }
      // Indefinite-choice items mark the item as selected and set hasData even when no option is
      // selected. Multiple-choice items do this only when at least one flag is 1.
      if("3".equals(chapterItem.type))
      {
      	chapterItem.setIsSelect("0");
    	answerHolder.hasData=true;
      }
      else if(selectedA + selectedB + selectedC + selectedD+selectedE+selectedF>=1) {
    	chapterItem.setIsSelect("0");
    	answerHolder.hasData=true;
      
      }
      

      // Removes the single trailing comma, turning "11,13," into "11,13". With nothing selected
      // the answer stays "".
      if (answer.endsWith(",")) {
		answer= answer.substring(0, answer.length() - 1);
	  }
      
      
      // Correct only when the selection is the answer: with an answer of "11,13", "11" is wrong.
      if(chapterItem.answer.equals(answer))
		{
	   isCorrect="1";
		}else {
		  isCorrect="0";
		}
	
      // Stored even when empty, so clearing every option also clears u_answer.
      chapterItem.u_answer=answer;
  	
      
      
      // Same record as the single-choice path, but its answer is the comma-joined id list.
      SaveQuestionInfo localSaveQuestionInfo = new SaveQuestionInfo();
		localSaveQuestionInfo.setAnswer(answer);
		localSaveQuestionInfo.setItem_id(chapterItem.id);
		localSaveQuestionInfo.setStatus("1");
		localSaveQuestionInfo.setUser_id(App.getUid());
		localSaveQuestionInfo.setIs_correct(isCorrect);
		localSaveQuestionInfo
				.setSubject_id(chapterItem.subject_Id);
		  localSaveQuestionInfo.setType(questionType);
		// Drops the earlier entry for this item so the newest combined answer replaces it.
		for (int i = 0; i < answerHolder.questions.size(); i++) {
			if (answerHolder.questions.get(i).getItem_id()
					.equals(chapterItem.id))
				answerHolder.questions.remove(i);
		}
		// Unlike the single-choice and true/false handlers, this path does not set hasMore.
		// hasData is set only in the branches above.
		answerHolder.label = chapterItem.id;
		answerHolder.questions.add(localSaveQuestionInfo);
		EventBus.getDefault().post(answerHolder);
    }

}
