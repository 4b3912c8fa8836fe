/*
 * Renders one already answered question as a read-only review page: a typed, numbered title, up to
 * six lettered option rows, the correct letters, the user's letters and the analysis text. Data
 * arrive through the two-argument constructor, which also stores them in the fragment arguments so
 * onCreateView can restore them after the framework rebuilds the fragment through the empty
 * constructor. onCreateView compares each option's id with the comma-joined answer and u_answer
 * strings, tints matching rows and collects their letters into correctAnswers and userAnswers.
 * True/false questions (type "4") then override rows A and B with fixed labels and read both
 * answers as "1" or "0".
 */
package com.drarovik.main.question2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.view.RichText;

/**
 * 显示题目、正确答案、用户答案及解析
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class QuestionFragment4 extends Fragment {
    // Inflated once and kept, so a later onCreateView call on the same instance refills the
    // existing view tree instead of inflating a new one.
    private View rootView;
    // 1-based question number shown in the title; 0 means the constructor never set it, which
    // onCreateView uses to detect a rebuilt fragment.
    private int index;
    private RichText titleText;
    private LinearLayout optionALayout;
    private LinearLayout optionBLayout;
    private LinearLayout optionCLayout;
    private LinearLayout optionDLayout;
    private LinearLayout optionELayout;
    private LinearLayout optionFLayout;
    private LinearLayout analysisLayout;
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
    private TextView userAnswerText;
    private RichText answerText;
    private RichText analysisText;
    // Holds an empty instance until the two-argument constructor replaces it, or onCreateView reads
    // it back from the arguments.
    private ChapterHomeworkResult.Children childData = new ChapterHomeworkResult.Children();
    // Letters of correct options, built up as "A," "C," and so on, then trimmed of the last comma
    // before display.
    String correctAnswers="";
    // Letters of the options found in u_answer, built and trimmed the same way.
    String userAnswers="";

    // Needed by the fragment framework to recreate the fragment; it leaves index at 0 and
    // childData empty until onCreateView reads the arguments.
    public QuestionFragment4() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment rebuilt through the empty constructor reads its data back from the arguments.
        if (index == 0 && getArguments() != null) {
            // The stored index is already 1-based, so it is read back unchanged.
            index = getArguments().getInt("index");
            childData = (ChapterHomeworkResult.Children) getArguments().getSerializable("childData");
        }
        if (rootView == null) {
            // Inflated with no parent, so the layout root's own layout_ attributes are not
            // applied; the FragmentManager adds the returned view to the container.
            rootView = inflater.inflate(R.layout.layout_quuestio_topic_type, null);
        }
        // The letters are collected afresh for each view, so a view made again shows no repeats.
        correctAnswers="";
        userAnswers="";
        titleText=(RichText)rootView.findViewById(R.id.tv_name);
        // Maps the numeric type code to a label; an unknown or null type leaves the label empty,
        // so the title starts with "()".
        String type=childData.type;
        String title="";
        if("1".equals(type)){
            title="单项选择题";
        }else if("2".equals(type)){
            title="多项选择题";

        }else if("3".equals(type)){
            title="不定向选择题";

        }else if("4".equals(type)){
            title="判断题";

        }else if("5".equals(type)){
            title="问答题";

        }else if("6".equals(type)){
            title="共享题干";

        }else if("7".equals(type)){
            title="共享答案";

        }
        // Example: type "2" at index 3 gives "(多项选择题)3." followed by the question content.
        titleText.setRichText("("+title+")"+index+"."+childData.content);
        optionALayout=(LinearLayout)rootView.findViewById(R.id.activity_prepare_test_layout_a);
        optionBLayout=(LinearLayout)rootView.findViewById(R.id.activity_prepare_test_layout_b);
        optionCLayout=(LinearLayout)rootView.findViewById(R.id.activity_prepare_test_layout_c);
        optionDLayout=(LinearLayout)rootView.findViewById(R.id.activity_prepare_test_layout_d);
        optionELayout=(LinearLayout)rootView.findViewById(R.id.activity_prepare_test_layout_e);
        optionFLayout=(LinearLayout)rootView.findViewById(R.id.activity_prepare_test_layout_f);
        optionAImage=(ImageView)rootView.findViewById(R.id.vote_submit_select_image_a);
        optionBImage=(ImageView)rootView.findViewById(R.id.vote_submit_select_image_b);
        optionCImage=(ImageView)rootView.findViewById(R.id.vote_submit_select_image_c);
        optionDImage=(ImageView)rootView.findViewById(R.id.vote_submit_select_image_d);
        optionEImage=(ImageView)rootView.findViewById(R.id.vote_submit_select_image_e);
        optionFImage=(ImageView)rootView.findViewById(R.id.vote_submit_select_image_f);
        optionAText=(RichText)rootView.findViewById(R.id.vote_submit_select_text_a);
        optionBText=(RichText)rootView.findViewById(R.id.vote_submit_select_text_b);
        optionCText=(RichText) rootView.findViewById(R.id.vote_submit_select_text_c);
        optionDText=(RichText)rootView.findViewById(R.id.vote_submit_select_text_d);
        optionEText=(RichText)rootView.findViewById(R.id.vote_submit_select_text_e);
        optionFText=(RichText)rootView.findViewById(R.id.vote_submit_select_text_f);
        analysisLayout=(LinearLayout)rootView.findViewById(R.id.ll_analysis);
        // The analysis block is made visible on every pass, whatever the question type.
        analysisLayout.setVisibility(View.VISIBLE);
        answerText=(RichText)rootView.findViewById(R.id.tv_answer);
        userAnswerText=(TextView)rootView.findViewById(R.id.tv_answer_you);
        analysisText=(RichText)rootView.findViewById(R.id.tv_analysis);
        // With null or empty options the loop is skipped, so only the true/false branch below
        // fills any rows.
        if(childData.options!=null&&childData.options.size()>0){
            // Position i picks a fixed row, 0 for A through 5 for F; options past the sixth have
            // no row and are neither shown nor counted.
            for(int i=0;i<childData.options.size();i++){
                if(i==0){
                    optionALayout.setVisibility(View.VISIBLE);
                    // The content is set before the match checks, so each shown row gets its text
                    // whether or not it matches.
                    optionAText.setRichText(childData.options.get(i).content);
                    // An option counts as correct when its id is one of the comma-joined ids in
                    // the answer string.
                    if(StringUtils2.containsId(childData.answer, childData.options.get(i).id)){
                        // Correct and chosen rows both get the white3 background and colorPrim
                        // text; only the icon tells them apart, ending in 2 for correct and 1 for
                        // the user's choice.
                        optionALayout.setBackgroundResource(R.color.white3);
                        optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
                        optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
                        correctAnswers+="A,";
                    }

                    // Runs after the correct-answer check, so a row that is both correct and
                    // chosen ends with the icon ending in 1, while both letters are still
                    // recorded.
                    if(StringUtils2.containsId(childData.u_answer, childData.options.get(i).id)){
                        optionALayout.setBackgroundResource(R.color.white3);
                        optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a1);
                        optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
                        userAnswers+="A,";
                    }
                }else if(i==1){
                    // Rows B through F repeat the row A steps with their own views, icons and
                    // letter.
                    optionBLayout.setVisibility(View.VISIBLE);
                    optionBText.setRichText(childData.options.get(i).content);
                    if(StringUtils2.containsId(childData.answer, childData.options.get(i).id)){
                        optionBLayout.setBackgroundResource(R.color.white3);
                        optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
                        optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
                        correctAnswers+="B,";

                    }

                    if(StringUtils2.containsId(childData.u_answer, childData.options.get(i).id)){
                        optionBLayout.setBackgroundResource(R.color.white3);
                        optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b1);
                        optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
                        userAnswers+="B,";

                    }
                }else if(i==2){

                    optionCLayout.setVisibility(View.VISIBLE);
                    optionCText.setRichText(childData.options.get(i).content);
                    if(StringUtils2.containsId(childData.answer, childData.options.get(i).id)){
                        optionCLayout.setBackgroundResource(R.color.white3);
                        optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
                        optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
                        correctAnswers+="C,";
                    }

                    if(StringUtils2.containsId(childData.u_answer, childData.options.get(i).id)){
                        optionCLayout.setBackgroundResource(R.color.white3);
                        optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c1);
                        optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
                        userAnswers+="C,";
                    }
                }else if(i==3){
                    optionDLayout.setVisibility(View.VISIBLE);
                    optionDText.setRichText(childData.options.get(i).content);
                    if(StringUtils2.containsId(childData.answer, childData.options.get(i).id)){
                        optionDLayout.setBackgroundResource(R.color.white3);
                        optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
                        optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
                        correctAnswers+="D,";
                    }
                    if(StringUtils2.containsId(childData.u_answer, childData.options.get(i).id)){
                        optionDLayout.setBackgroundResource(R.color.white3);
                        optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d1);
                        optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
                        userAnswers+="D,";
                    }
                }else if(i==4){
                    optionELayout.setVisibility(View.VISIBLE);
                    optionEText.setRichText(childData.options.get(i).content);
                    if(StringUtils2.containsId(childData.answer, childData.options.get(i).id)){
                        optionELayout.setBackgroundResource(R.color.white3);
                        optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
                        optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
                        correctAnswers+="E,";
                    }
                    if(StringUtils2.containsId(childData.u_answer, childData.options.get(i).id)){
                        optionELayout.setBackgroundResource(R.color.white3);
                        optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e1);
                        optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
                        userAnswers+="E,";
                    }
                }else if(i==5){
                    optionFLayout.setVisibility(View.VISIBLE);
                    optionFText.setRichText(childData.options.get(i).content);
                    if(StringUtils2.containsId(childData.answer, childData.options.get(i).id)){
                        optionFLayout.setBackgroundResource(R.color.white3);
                        optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
                        optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
                        correctAnswers+="F,";
                    }
                    if(StringUtils2.containsId(childData.u_answer, childData.options.get(i).id)){
                        optionFLayout.setBackgroundResource(R.color.white3);
                        optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f1);
                        optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
                        userAnswers+="F,";
                    }
                }
        }

        }
        // True/false questions use fixed rows instead of option ids: rows A and B are relabelled
        // 正确 and 错误, and the answer strings are read as "1" for A and "0" for B.
        if("4".equals(childData.type)){
            optionALayout.setVisibility(View.VISIBLE);
            optionAText.setText("正确");
            optionBLayout.setVisibility(View.VISIBLE);
            optionBText.setText("错误");
            // Plain assignment replaces any letters the loop added, so for answer "0" the correct
            // letters become exactly "B"; any other answer value keeps whatever the loop
            // collected.
            if("0".equals(childData.answer)){
                optionBLayout.setBackgroundResource(R.color.white3);
                optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
                optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
                // userAnswers comes from u_answer alone, so an unanswered question shows none.
                correctAnswers="B";

            }else if("1".equals(childData.answer)){
                optionALayout.setBackgroundResource(R.color.white3);
                optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
                optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
                correctAnswers="A";

            }
            // Only an explicit "1" or "0" sets the user letter; its icon replaces the
            // correct-answer icon on the same row.
            if("1".equals(childData.u_answer)){
                optionALayout.setBackgroundResource(R.color.white3);
                optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a1);
                optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
                userAnswers="A";

            }else if("0".equals(childData.u_answer)){
                optionBLayout.setBackgroundResource(R.color.white3);
                optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b1);
                optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
                userAnswers="B";

            }
            // Rows C to F are hidden here even if the loop showed them for extra options.
            optionCLayout.setVisibility(View.GONE);
            optionDLayout.setVisibility(View.GONE);
            optionELayout.setVisibility(View.GONE);
            optionFLayout.setVisibility(View.GONE);
        }

        // Option text views A to E are made visible; F's text view is left unchanged.
        optionAText.setVisibility(View.VISIBLE);
        optionBText.setVisibility(View.VISIBLE);
        optionCText.setVisibility(View.VISIBLE);
        optionDText.setVisibility(View.VISIBLE);
        optionEText.setVisibility(View.VISIBLE);
        // Drops the trailing comma the loop leaves, so "A,C," becomes "A,C"; the single letters
        // set for type "4" have none to drop.
        if(correctAnswers.endsWith(",")){
            correctAnswers=correctAnswers.substring(0,correctAnswers.length()-1);
        }
        if(userAnswers.endsWith(",")){
            userAnswers=userAnswers.substring(0,userAnswers.length()-1);
        }
        analysisText.setRichText(childData.analysis);
        // Sets the child's select value to "0" each time the view is built, whatever it held
        // before.
        childData.setIsSelect("0");
        // The correct letters go through RichText, while the user's letters are set as plain text.
        answerText.setRichText(correctAnswers);
        userAnswerText.setText(userAnswers);
        return rootView;
    }

    public QuestionFragment4(int index, ChapterHomeworkResult.Children child) {
        // Stores position + 1, so pager position 0 shows as question 1.
        this.index=index+1;
        this.childData=child;
        // The same values go into the arguments so a rebuilt instance can restore them;
        // putSerializable needs Children to be Serializable.
        Bundle args=new Bundle();
        args.putInt("index",this.index);
        args.putSerializable("childData",child);
        setArguments(args);
    }
}
