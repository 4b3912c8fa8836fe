/*
 * Shows one chapter homework question with its options, the correct answer, the user's answer and
 * an analysis, choosing the layout by the result's type field. onCreateView first restores index
 * and result from the arguments when the fragment was rebuilt, then finds the views, marks up to
 * six option rows A to F by comparing each option id with the answer and u_answer strings, and
 * collects the matching letters. Type "4" then redraws this as a two-choice pair, type "6" swaps
 * the options for a nested pager of child questions, type "5" shows the answer text as it is, and
 * every other type shows the collected letters.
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
import com.drarovik.main.retrofit.result.ChapterHomeworkResult;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.view.RichText;

/**
 * The constructor with arguments sets the fields and puts them into the arguments too: a fragment
 * rebuilt by the system through the empty constructor reads them back in onCreateView.
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class ChapterHomeworkQuestionFragment extends Fragment {
    // Kept across onCreateView calls, so a later call reuses the inflated tree instead of
    // inflating again, and every lookup and setting below runs on it anew.
    private View rootView;
    private RichText contentText;
    private RichText answerText;
    private TextView userAnswerText;
    private RichText analysisText;
    private LinearLayout optionALayout;
    private LinearLayout optionBLayout;
    private LinearLayout optionCLayout;
    private LinearLayout optionDLayout;
    private LinearLayout optionELayout;
    private LinearLayout optionFLayout;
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
    private LinearLayout pagerLayout;
    private LinearLayout analysisLayout;
    private ViewPager pager;
    // One-based question number; it stays 0 only when the fragment was made through the empty
    // constructor, which is how onCreateView tells that it must read the arguments.
    private int index;

    // Placeholder until the argument constructor or the arguments bundle replaces it.
    private ChapterHomeworkResult result = new ChapterHomeworkResult();
    // Created only for type "6" questions that have child questions.
    private QuestionPagerAdapter2 pagerAdapter;

    // Used by the framework when it recreates the fragment; index and result are then filled from
    // the arguments in onCreateView.
    public ChapterHomeworkQuestionFragment() {
    }

    public ChapterHomeworkQuestionFragment(int position, ChapterHomeworkResult result) {
        // Position 0 becomes question 1, so for any non-negative position the stored index is
        // never 0.
        index = position+1;
        this.result = result;
        // putSerializable needs ChapterHomeworkResult to be Serializable; this bundle is what
        // survives when the framework recreates the fragment.
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putSerializable("result", result);
        setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fragment built with the argument constructor has index of at least 1, so it skips this
        // and keeps the fields it already holds.
        if (index == 0 && getArguments() != null) {
            index = getArguments().getInt("index");
            result = (ChapterHomeworkResult) getArguments().getSerializable("result");
        }
        // Inflated without a parent, so layout parameters on the root element of the XML are not
        // applied; the container passed in is not used.
        if(rootView==null) rootView = inflater.inflate(R.layout.layout_quuestio_topic, null);
        // correctAnswers collects the correct option letters and userAnswers the user's, each letter
        // followed by a comma, e.g. "A,C,".
        String correctAnswers ="";
        String userAnswers ="";


        contentText = (RichText) rootView.findViewById(R.id.tv_name);
        // The question number is prefixed to the content, so index 3 shows as "3." followed by the
        // content.
        contentText.setRichText(index+"."+result.content);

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

        // The pager area holds child questions and is shown only for type "6".
        pagerLayout = (LinearLayout) rootView.findViewById(R.id.ll_pager);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        //答案解析
        analysisLayout = (LinearLayout)rootView.findViewById(R.id.ll_analysis);
        answerText = (RichText) rootView.findViewById(R.id.tv_answer);
        userAnswerText = (TextView) rootView.findViewById(R.id.tv_answer_you);
        analysisText = (RichText) rootView.findViewById(R.id.tv_analysis);


        // Option rows are picked by list position, not by id: the first option fills row A, the
        // sixth row F, and any option past the sixth gets no row. A null or empty list leaves
        // every row as the layout declares it.
        if(result.options!=null&&result.options.size()>0){
            for(int i=0;i<result.options.size();i++){
                // Each branch below repeats one pattern for its letter: show the row, set its
                // text, then mark it with the ...2 drawable when the option is correct and the
                // ...1 drawable when the user chose it, both with the white3 background and
                // colorPrim text.
                if(i==0){
                    optionALayout.setVisibility(View.VISIBLE);
                    optionAText.setRichText(result.options.get(i).content);
                    // The correct and user answers are comma-joined option ids, each matched
                    // against the whole option id. Both answer and u_answer must be non-null.
                    if(StringUtils2.containsId(result.answer, result.options.get(i).id)){
                        optionALayout.setBackgroundResource(R.color.white3);
                        optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
                        // getResources depends on the fragment's host, so this method needs the
                        // fragment to be attached when it runs.
                        optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
                        // The trailing comma is stripped later, and only in the last branch of the
                        // type chain.
                        correctAnswers=correctAnswers+"A,";
                    }
                    // Runs after the correct-answer check, so when both match, the user-answer
                    // icon replaces the correct-answer icon, and the option goes into both strings.
                    if(StringUtils2.containsId(result.u_answer, result.options.get(i).id)){
                        optionALayout.setBackgroundResource(R.color.white3);
                        optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a1);
                        optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
                        userAnswers=userAnswers+"A,";
                    }
                }else if(i==1){
                    optionBLayout.setVisibility(View.VISIBLE);
                    optionBText.setRichText(result.options.get(i).content);
                    if(StringUtils2.containsId(result.answer, result.options.get(i).id)){
                        optionBLayout.setBackgroundResource(R.color.white3);
                        optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
                        optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
                        correctAnswers=correctAnswers+"B,";
                    }
                    if(StringUtils2.containsId(result.u_answer, result.options.get(i).id)){
                        optionBLayout.setBackgroundResource(R.color.white3);
                        optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b1);
                        optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
                        userAnswers=userAnswers+"B,";
                    }
                }else if(i==2){
                    optionCLayout.setVisibility(View.VISIBLE);
                    optionCText.setRichText(result.options.get(i).content);
                    if(StringUtils2.containsId(result.answer, result.options.get(i).id)){
                        optionCLayout.setBackgroundResource(R.color.white3);
                        optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c2);
                        optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
                        correctAnswers=correctAnswers+"C,";
                    }
                    if(StringUtils2.containsId(result.u_answer, result.options.get(i).id)){
                        optionCLayout.setBackgroundResource(R.color.white3);
                        optionCImage.setImageResource(R.drawable.ic_practice_test_normal_c1);
                        optionCText.setTextColor(getResources().getColor(R.color.colorPrim));
                        userAnswers=userAnswers+"C,";
                    }
                }else if(i==3){
                    optionDLayout.setVisibility(View.VISIBLE);
                    optionDText.setRichText(result.options.get(i).content);
                    if(StringUtils2.containsId(result.answer, result.options.get(i).id)){
                        optionDLayout.setBackgroundResource(R.color.white3);
                        optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d2);
                        optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
                        correctAnswers=correctAnswers+"D,";
                    }
                    if(StringUtils2.containsId(result.u_answer, result.options.get(i).id)){
                        optionDLayout.setBackgroundResource(R.color.white3);
                        optionDImage.setImageResource(R.drawable.ic_practice_test_normal_d1);
                        optionDText.setTextColor(getResources().getColor(R.color.colorPrim));
                        userAnswers=userAnswers+"D,";
                    }
                }else if(i==4){
                    optionELayout.setVisibility(View.VISIBLE);
                    optionEText.setRichText(result.options.get(i).content);
                    if(StringUtils2.containsId(result.answer, result.options.get(i).id)){
                        optionELayout.setBackgroundResource(R.color.white3);
                        optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e2);
                        optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
                        correctAnswers=correctAnswers+"E,";
                    }
                    if(StringUtils2.containsId(result.u_answer, result.options.get(i).id)){
                        optionELayout.setBackgroundResource(R.color.white3);
                        optionEImage.setImageResource(R.drawable.ic_practice_test_normal_e1);
                        optionEText.setTextColor(getResources().getColor(R.color.colorPrim));
                        userAnswers=userAnswers+"E,";
                    }
                }else if(i==5){
                    optionFLayout.setVisibility(View.VISIBLE);
                    optionFText.setRichText(result.options.get(i).content);
                    if(StringUtils2.containsId(result.answer, result.options.get(i).id)){
                        optionFLayout.setBackgroundResource(R.color.white3);
                        optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f2);
                        optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
                        correctAnswers=correctAnswers+"F,";
                    }
                    if(StringUtils2.containsId(result.u_answer, result.options.get(i).id)){
                        optionFLayout.setBackgroundResource(R.color.white3);
                        optionFImage.setImageResource(R.drawable.ic_practice_test_normal_f1);
                        optionFText.setTextColor(getResources().getColor(R.color.colorPrim));
                        userAnswers=userAnswers+"F,";
                    }
                }
            }
        }
        /**
         * 判断题
         */
        if("4".equals(result.type)){
            // A two-choice question gives rows A and B fixed labels, whatever text the options
            // loop had put there.
            optionALayout.setVisibility(View.VISIBLE);
            optionAText.setText("正确");

            optionBLayout.setVisibility(View.VISIBLE);
            optionBText.setText("错误");
            // An answer of "0" marks row B and "1" marks row A; the plain assignments replace,
            // rather than add to, any letters the options loop collected.
            if("0".equals(result.answer)){
                optionBLayout.setBackgroundResource(R.color.white3);
                optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b2);
                optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
                correctAnswers="B";
            }else if("1".equals(result.answer)){
                optionALayout.setBackgroundResource(R.color.white3);
                optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a2);
                optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
                // For answer "1" and user answer "0", the final branch below shows "A" as correct
                // and "B" as the user's answer.
                correctAnswers="A";
            }

            // A user answer other than "0" or "1" leaves userAnswers as the options loop set it.
            if("1".equals(result.u_answer)){
                optionALayout.setBackgroundResource(R.color.white3);
                optionAImage.setImageResource(R.drawable.ic_practice_test_normal_a1);
                optionAText.setTextColor(getResources().getColor(R.color.colorPrim));
                userAnswers="A";
            }else if("0".equals(result.u_answer)){
                optionBLayout.setBackgroundResource(R.color.white3);
                optionBImage.setImageResource(R.drawable.ic_practice_test_normal_b1);
                optionBText.setTextColor(getResources().getColor(R.color.colorPrim));
                userAnswers="B";
            }

            // Any rows C to F that the options loop showed are hidden again, so only the two fixed
            // choices remain.
            optionCLayout.setVisibility(View.GONE);
            optionDLayout.setVisibility(View.GONE);
            optionELayout.setVisibility(View.GONE);
            optionFLayout.setVisibility(View.GONE);
            pagerLayout.setVisibility(View.GONE);
        }

        // Checked after the type "4" block; type "4" is neither "6" nor "5", so it ends in the
        // final branch, where its single letters carry no comma to trim.
        if("6".equals(result.type)){
            pagerLayout.setVisibility(View.VISIBLE);
            optionALayout.setVisibility(View.GONE);
            optionBLayout.setVisibility(View.GONE);
            optionCLayout.setVisibility(View.GONE);
            optionDLayout.setVisibility(View.GONE);
            optionELayout.setVisibility(View.GONE);
            optionFLayout.setVisibility(View.GONE);
            // The analysis area is hidden for a group question, leaving only the question text and
            // the nested pager.
            analysisLayout.setVisibility(View.GONE);
            // children must be non-null here, since size is called on it directly; an empty list
            // leaves the pager without an adapter.
            if(result.children.size()>0){
                // The child fragment manager ties the nested pages to this fragment rather than to
                // the activity.
                pagerAdapter = new QuestionPagerAdapter2(getChildFragmentManager(), result.children);
                // Setting the off-screen limit to the child count keeps every child page alive
                // once built, so swiping back does not recreate it.
                pager.setOffscreenPageLimit(result.children.size());
                pager.setAdapter(pagerAdapter);
            }
        }else if("5".equals(result.type)){
            analysisLayout.setVisibility(View.VISIBLE);
            analysisText.setRichText(result.analysis);
            answerText.setRichText(result.answer);
        }else{
            // For all remaining types the collected letters are shown with the last comma dropped.
            analysisLayout.setVisibility(View.VISIBLE);
            analysisText.setRichText(result.analysis);
            // For example "A,C," becomes "A,C"; an empty string, left when no option matched,
            // stays empty.
            if(correctAnswers.endsWith(",")){
                correctAnswers = correctAnswers.substring(0,correctAnswers.length()-1);
            }
            if(userAnswers.endsWith(",")){
                userAnswers = userAnswers.substring(0,userAnswers.length()-1);
            }

            // The correct letters go through RichText, while the user's letters are set as plain
            // text.
            answerText.setRichText(correctAnswers);
            userAnswerText.setText(userAnswers);
        }

        // The same view object is returned each time this method runs on this fragment instance.
        return rootView;
    }
}
