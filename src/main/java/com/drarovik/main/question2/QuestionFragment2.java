/*
 * Shows one homework question: onCreateView fills the title and up to six option rows A to F from
 * a ChapterHomeworkResult, then attaches click handling chosen by question.type. Each answer
 * handler writes the user's answer into the question, builds a SaveQuestionInfo with the
 * correctness flag, puts it in place of the earlier record in a per-fragment SaveQuestionState and
 * posts that event on the default EventBus. Type "6" instead shows child questions in a ViewPager,
 * and handMapEvent moves it to the next child when a saved event arrives. The question data comes
 * from the constructor or, after recreation, from the arguments.
 */
package com.drarovik.main.question2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.RichText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ValidFragment is suppressed because the constructor with arguments holds the question data in
 * fields. It puts them into the arguments too, which a fragment rebuilt through the empty
 * constructor reads back in onCreateView.
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class QuestionFragment2 extends Fragment {

    // Rich-text views for the title and for option rows A to F. Index 0 of question.options is
    // drawn in A, index 5 in F.
    private RichText titleText, optionTextA, optionTextB, optionTextC, optionTextD, optionTextE, optionTextF;

    // Clickable rows for options A to F. Their visibility decides which options appear, and
    // onCreateView picks their click listeners by question type.
    private LinearLayout optionLayoutA, optionLayoutB, optionLayoutC, optionLayoutD, optionLayoutE, optionLayoutF;

    // Letter badges for A to F. A selected row gets the drawable ending in 1 and an unselected row
    // the drawable ending in 3.
    private ImageView optionImageA, optionImageB, optionImageC, optionImageD, optionImageE, optionImageF;

    // Inflated once and kept when the view is recreated. onCreateView therefore looks the child
    // views up again on every call but never inflates a second copy.
    private View rootView;

    // pagerLayout holds the child-question pager used by type "6". analysisLayout holds the
    // analysis and answer that the type "5" button reveals.
    private LinearLayout pagerLayout, analysisLayout;

    // Pages through question.children. handMapEvent advances it by one after a saved answer.
    private ViewPager pager;

    private Button detailsButton;

    // Filled only when the details button of a type "5" question is clicked.
    private RichText analysisText, answerText;
    private TextView yourAnswerText;

    // Created only for type "6" questions that have at least one child.
    private QuestionPagerAdapter pagerAdapter;

    // Starts as an empty result and is replaced by the constructor argument or, after recreation,
    // by the serialized copy in the arguments. The click handlers write u_answer and the select
    // flag into whichever object this field holds at that moment.
    private ChapterHomeworkResult question = new ChapterHomeworkResult();

    // One event object per fragment, reused for every post. Its questions list only receives
    // entries for this question's id, and each one is added after older entries with that id are
    // removed.
    private SaveQuestionState answerEvent = new SaveQuestionState();

    // Passed unchanged to the child pager adapter and into the type field of every
    // SaveQuestionInfo built here.
    private String sourceType = "";

    // Selection flags for rows A to F, used by types "2" and "3": 1 means ticked and 0 means not.
    // Each click flips one flag, and submitSelection reads all of them to build the answer.
    int optionASelected = 0, optionBSelected = 0, optionCSelected = 0, optionDSelected = 0, optionESelected = 0, optionFSelected = 0;

    // Each answer handler sets this to "1" or "0" just before copying it into the SaveQuestionInfo
    // it posts.
    String isCorrect = "1";

    // One-based number shown before the title. It stays 0 only when the fragment came from the
    // empty constructor, and onCreateView takes that as the sign to read the arguments.
    private int questionNumber;

    // position is zero-based, so the title shows it plus one. Example: index 0 is shown as
    // "1.".
    public QuestionFragment2(int position, ChapterHomeworkResult questionResult, String type) {
        this.questionNumber = position + 1;
        question = questionResult;
        sourceType = type;
        // The same three values go into the arguments under the keys that onCreateView reads back.
        // A fragment the system recreates through the empty constructor can restore them from
        // there.
        Bundle args = new Bundle();
        args.putInt("questionNumber", questionNumber);
        args.putSerializable("question", question);
        args.putString("sourceType", sourceType);
        setArguments(args);
    }

    // Used when the system recreates the fragment. All fields then come from the arguments in
    // onCreateView.
    public QuestionFragment2() {
    }

    // Moves on to the next child question once an answer has been saved. The fragment is
    // registered from onCreateView to onDestroyView.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handMapEvent(SaveQuestionState event) {
        // Only events flagged as saved move the pager. This fragment's own posts arrive here too,
        // because it subscribes to the same event type, and they move the pager only when their
        // isSaved is set.
        if (event.isSaved) {
            int currentIndex = pager.getCurrentItem();
            // Stops at the last child. Example: with 3 children, index 0 goes to 1 and index 1
            // goes to 2, while index 2 stays where it is.
            if (!(currentIndex == question.children.size() - 1)) {
                pager.setCurrentItem(currentIndex + 1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A questionNumber of 0 means the constructor with arguments did not run, since that
        // constructor stores position plus one. In that case the number, question and source type
        // are restored from the Bundle it wrote.
        if (questionNumber == 0 && getArguments() != null) {
            questionNumber = getArguments().getInt("questionNumber");
            question = (ChapterHomeworkResult) getArguments().getSerializable("question");
            sourceType = getArguments().getString("sourceType");
        }
        // The check keeps a recreated view from registering the same subscriber twice, which
        // EventBus rejects with an exception. onDestroyView removes the registration again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflated without a parent and only on the first call, so later calls reuse the same tree
        // and its current state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_quuestio_topic, null);
        }
        titleText = (RichText) rootView.findViewById(R.id.tv_name);

        // Example: questionNumber 3 and content "Foo" give the title "3.Foo".
        titleText.setRichText(questionNumber + "." + question.content);

        optionLayoutA = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_a);

        optionLayoutB = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_b);

        optionLayoutC = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_c);

        optionLayoutD = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_d);

        optionLayoutE = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_e);

        optionLayoutF = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_f);

        optionImageA = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_a);

        optionImageB = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_b);

        optionImageC = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_c);

        optionImageD = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_d);

        optionImageE = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_e);

        optionImageF = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_f);

        optionTextA = (RichText) rootView.findViewById(R.id.vote_submit_select_text_a);

        optionTextB = (RichText) rootView.findViewById(R.id.vote_submit_select_text_b);

        optionTextC = (RichText) rootView.findViewById(R.id.vote_submit_select_text_c);

        optionTextD = (RichText) rootView.findViewById(R.id.vote_submit_select_text_d);

        optionTextE = (RichText) rootView.findViewById(R.id.vote_submit_select_text_e);

        optionTextF = (RichText) rootView.findViewById(R.id.vote_submit_select_text_f);

        pagerLayout = (LinearLayout) rootView.findViewById(R.id.ll_pager);

        pager = (ViewPager) rootView.findViewById(R.id.pager);

        detailsButton = (Button) rootView.findViewById(R.id.btn_check_details);

        analysisLayout = (LinearLayout) rootView.findViewById(R.id.ll_analysis);

        answerText = (RichText) rootView.findViewById(R.id.tv_answer);

        yourAnswerText = (TextView) rootView.findViewById(R.id.tv_answer_you);

        analysisText = (RichText) rootView.findViewById(R.id.tv_analysis);


        // Fills rows in list order, index 0 into A up to index 5 into F, and makes each filled row
        // visible. Example: four options show rows A to D and leave E and F as the layout defines
        // them. Options past the sixth have no row.
        if (question.options != null && question.options.size() > 0) {

            for (int i = 0; i < question.options.size(); i++) {

                if (i == 0) {
                    optionLayoutA.setVisibility(View.VISIBLE);
                    optionTextA.setRichText(question.options.get(i).content);

                } else if (i == 1) {
                    optionLayoutB.setVisibility(View.VISIBLE);
                    optionTextB.setRichText(question.options.get(i).content);

                } else if (i == 2) {
                    optionLayoutC.setVisibility(View.VISIBLE);
                    optionTextC.setRichText(question.options.get(i).content);

                } else if (i == 3) {
                    optionLayoutD.setVisibility(View.VISIBLE);
                    optionTextD.setRichText(question.options.get(i).content);

                } else if (i == 4) {
                    optionLayoutE.setVisibility(View.VISIBLE);
                    optionTextE.setRichText(question.options.get(i).content);

                } else if (i == 5) {
                    optionLayoutF.setVisibility(View.VISIBLE);
                    optionTextF.setRichText(question.options.get(i).content);

                }

            }

        }

        // Type "4" puts two fixed labels in rows A and B instead of option contents. It hides the
        // other rows and the pager, overriding anything the loop above made visible.
        if ("4".equals(question.type)) {
            optionLayoutA.setVisibility(View.VISIBLE);
            optionTextA.setText("正确");
            optionLayoutB.setVisibility(View.VISIBLE);
            optionTextB.setText("错误");

            optionLayoutC.setVisibility(View.GONE);
            optionLayoutD.setVisibility(View.GONE);
            optionLayoutE.setVisibility(View.GONE);
            optionLayoutF.setVisibility(View.GONE);
            pagerLayout.setVisibility(View.GONE);
        }


        // Type "6" shows only the pager of child questions and hides all six option rows.
        if ("6".equals(question.type)) {
            pagerLayout.setVisibility(View.VISIBLE);
            optionLayoutA.setVisibility(View.GONE);
            optionLayoutB.setVisibility(View.GONE);
            optionLayoutC.setVisibility(View.GONE);
            optionLayoutD.setVisibility(View.GONE);
            optionLayoutE.setVisibility(View.GONE);
            optionLayoutF.setVisibility(View.GONE);

            // Without children no adapter is set, so the pager stays empty. The offscreen limit
            // equals the child count, so every child page stays alive; with 4 children the limit
            // is 4.
            if (question.children.size() > 0) {
                pagerAdapter = new QuestionPagerAdapter(getChildFragmentManager(), question.children, sourceType);
                pager.setOffscreenPageLimit(question.children.size());
                pager.setAdapter(pagerAdapter);
            }

        }

        // Type "5" gets a button that, when clicked, shows the analysis block with the analysis
        // and the correct answer. A null answer is shown as an empty string.
        if ("5".equals(question.type)) {
            detailsButton.setVisibility(View.VISIBLE);

            detailsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    analysisLayout.setVisibility(View.VISIBLE);
                    analysisText.setRichText(question.analysis);
                    answerText.setRichText(question.answer == null ? "" : question.answer);
                }
            });
        }

        // The layouts above decide whether a row appears. These calls make the text inside rows A
        // to E visible.
        optionTextA.setVisibility(View.VISIBLE);
        optionTextB.setVisibility(View.VISIBLE);
        optionTextC.setVisibility(View.VISIBLE);
        optionTextD.setVisibility(View.VISIBLE);
        optionTextE.setVisibility(View.VISIBLE);


        // Click behaviour depends on the type: "1" selects exactly one row, "2" and "3" toggle
        // rows for a multi-select answer, and "4" picks between A and B. Types "5" and "6" get no
        // row listeners here.
        if ("1".equals(question.type)) {
            optionLayoutA.setOnClickListener(new ClickListener() {

                @Override
                public void onViewClick(View v) {
                    // Highlights A and resets B to F to their unselected look, so exactly one row
                    // appears chosen.
                    optionLayoutA.setBackgroundResource(R.color.white3);
                    optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a1);
                    optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                    optionLayoutB.setBackgroundResource(R.color.white);
                    optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b3);
                    optionTextB.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutC.setBackgroundResource(R.color.white);
                    optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c3);
                    optionTextC.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutD.setBackgroundResource(R.color.white);
                    optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d3);
                    optionTextD.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutE.setBackgroundResource(R.color.white);
                    optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e3);
                    optionTextE.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutF.setBackgroundResource(R.color.white);
                    optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f3);
                    optionTextF.setTextColor(getResources().getColor(R.color.black_back));

                    // Marks the question as answered and stores the chosen option id in the
                    // question object before the answer is checked.
                    question.setIsSelect("0");
                    question.u_answer = question.options.get(0).id;

                    // The choice is correct when the stored answer equals this option's id.
                    // Example: answer "42" and an id of "42" for option A give isCorrect "1"; any
                    // other id gives "0".
                    if (question.answer.equals(question.options.get(0).id)) {
                        isCorrect = "1";
                    } else {
                        isCorrect = "0";
                    }


                    // Builds the record that gets posted: the chosen id, this question's id,
                    // status "1", the current user, the correctness flag, the subject and the
                    // source type.
                    SaveQuestionInfo questionInfo = new SaveQuestionInfo();
                    questionInfo.setAnswer(question.options.get(0).id);
                    questionInfo.setItem_id(question.id);
                    questionInfo.setStatus("1");
                    questionInfo.setUser_id(App.getUid());
                    questionInfo.setIs_correct(isCorrect);
                    questionInfo.setSubject_id(question.subject_Id);
                    questionInfo.setType(sourceType);

                    // Removes the earlier record for this question, so the posted list carries
                    // only the newest answer. The list never holds entries for other ids.
                    for (int i = 0; i < answerEvent.questions.size(); i++) {
                        if (answerEvent.questions.get(i).getItem_id().equals(question.id)) {
                            answerEvent.questions.remove(i);
                        }
                    }

                    // Label, hasData and hasMore are set on the reused event before posting, so
                    // every subscriber sees the latest answer as the only entry.
                    answerEvent.label = question.id;
                    answerEvent.questions.add(questionInfo);
                    answerEvent.hasData = true;
                    answerEvent.hasMore = true;

                    EventBus.getDefault().post(answerEvent);

                }
            });

            optionLayoutB.setOnClickListener(new ClickListener() {

                @Override
                public void onViewClick(View v) {
                    // Single choice on row B: highlights B, resets all other rows, and records the
                    // id at index 1 of question.options, as row A does with index 0.
                    optionLayoutA.setBackgroundResource(R.color.white);
                    optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a3);
                    optionTextA.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutB.setBackgroundResource(R.color.white3);
                    optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b1);
                    optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                    optionLayoutC.setBackgroundResource(R.color.white);
                    optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c3);
                    optionTextC.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutD.setBackgroundResource(R.color.white);
                    optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d3);
                    optionTextD.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutE.setBackgroundResource(R.color.white);
                    optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e3);
                    optionTextE.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutF.setBackgroundResource(R.color.white);
                    optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f3);
                    optionTextF.setTextColor(getResources().getColor(R.color.black_back));
                    question.setIsSelect("0");
                    question.u_answer = question.options.get(1).id;

                    if (question.answer.equals(question.options.get(1).id)) {
                        isCorrect = "1";
                    } else {
                        isCorrect = "0";
                    }

                    SaveQuestionInfo questionInfo = new SaveQuestionInfo();
                    questionInfo.setAnswer(question.options.get(1).id);
                    questionInfo.setItem_id(question.id);
                    questionInfo.setStatus("1");
                    questionInfo.setUser_id(App.getUid());
                    questionInfo.setIs_correct(isCorrect);
                    questionInfo.setSubject_id(question.subject_Id);
                    questionInfo.setType(sourceType);

                    for (int i = 0; i < answerEvent.questions.size(); i++) {
                        if (answerEvent.questions.get(i).getItem_id().equals(question.id)) {
                            answerEvent.questions.remove(i);
                        }
                    }

                    answerEvent.label = question.id;
                    answerEvent.questions.add(questionInfo);
                    answerEvent.hasData = true;
                    answerEvent.hasMore = true;

                    EventBus.getDefault().post(answerEvent);

                }
            });

            optionLayoutC.setOnClickListener(new ClickListener() {

                @Override
                public void onViewClick(View v) {
                    // Single choice on row C: highlights C, resets the rest, and records the id at
                    // index 2 of question.options.
                    optionLayoutA.setBackgroundResource(R.color.white);
                    optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a3);
                    optionTextA.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutB.setBackgroundResource(R.color.white);
                    optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b3);
                    optionTextB.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutC.setBackgroundResource(R.color.white3);
                    optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c1);
                    optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                    optionLayoutD.setBackgroundResource(R.color.white);
                    optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d3);
                    optionTextD.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutE.setBackgroundResource(R.color.white);
                    optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e3);
                    optionTextE.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutF.setBackgroundResource(R.color.white);
                    optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f3);
                    optionTextF.setTextColor(getResources().getColor(R.color.black_back));
                    question.setIsSelect("0");

                    question.u_answer = question.options.get(2).id;

                    if (question.answer.equals(question.options.get(2).id)) {
                        isCorrect = "1";
                    } else {
                        isCorrect = "0";
                    }

                    SaveQuestionInfo questionInfo = new SaveQuestionInfo();
                    questionInfo.setAnswer(question.options.get(2).id);
                    questionInfo.setItem_id(question.id);
                    questionInfo.setStatus("1");
                    questionInfo.setUser_id(App.getUid());
                    questionInfo.setIs_correct(isCorrect);
                    questionInfo.setSubject_id(question.subject_Id);
                    questionInfo.setType(sourceType);

                    for (int i = 0; i < answerEvent.questions.size(); i++) {
                        if (answerEvent.questions.get(i).getItem_id().equals(question.id)) {
                            answerEvent.questions.remove(i);
                        }
                    }

                    answerEvent.label = question.id;
                    answerEvent.questions.add(questionInfo);
                    answerEvent.hasData = true;
                    answerEvent.hasMore = true;

                    EventBus.getDefault().post(answerEvent);

                }
            });

            optionLayoutD.setOnClickListener(new ClickListener() {

                @Override
                public void onViewClick(View v) {
                    // Single choice on row D: highlights D, resets the rest, and records the id at
                    // index 3 of question.options.
                    optionLayoutA.setBackgroundResource(R.color.white);
                    optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a3);
                    optionTextA.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutB.setBackgroundResource(R.color.white);
                    optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b3);
                    optionTextB.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutC.setBackgroundResource(R.color.white);
                    optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c3);
                    optionTextC.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutD.setBackgroundResource(R.color.white3);
                    optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d1);
                    optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                    optionLayoutE.setBackgroundResource(R.color.white);
                    optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e3);
                    optionTextE.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutF.setBackgroundResource(R.color.white);
                    optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f3);
                    optionTextF.setTextColor(getResources().getColor(R.color.black_back));
                    question.setIsSelect("0");

                    question.u_answer = question.options.get(3).id;

                    if (question.answer.equals(question.options.get(3).id)) {
                        isCorrect = "1";
                    } else {
                        isCorrect = "0";
                    }

                    SaveQuestionInfo questionInfo = new SaveQuestionInfo();
                    questionInfo.setAnswer(question.options.get(3).id);
                    questionInfo.setItem_id(question.id);
                    questionInfo.setStatus("1");
                    questionInfo.setUser_id(App.getUid());
                    questionInfo.setIs_correct(isCorrect);
                    questionInfo.setSubject_id(question.subject_Id);
                    questionInfo.setType(sourceType);

                    for (int i = 0; i < answerEvent.questions.size(); i++) {
                        if (answerEvent.questions.get(i).getItem_id().equals(question.id)) {
                            answerEvent.questions.remove(i);
                        }
                    }


                    answerEvent.label = question.id;
                    answerEvent.questions.add(questionInfo);
                    answerEvent.hasData = true;
                    answerEvent.hasMore = true;

                    EventBus.getDefault().post(answerEvent);

                }
            });

            optionLayoutE.setOnClickListener(new ClickListener() {

                @Override
                public void onViewClick(View v) {
                    // Single choice on row E: highlights E, resets the rest, and records the id at
                    // index 4 of question.options.
                    optionLayoutA.setBackgroundResource(R.color.white);
                    optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a3);
                    optionTextA.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutB.setBackgroundResource(R.color.white);
                    optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b3);
                    optionTextB.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutC.setBackgroundResource(R.color.white);
                    optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c3);
                    optionTextC.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutD.setBackgroundResource(R.color.white);
                    optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d3);
                    optionTextD.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutE.setBackgroundResource(R.color.white3);
                    optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e1);
                    optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                    optionLayoutF.setBackgroundResource(R.color.white);
                    optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f3);
                    optionTextF.setTextColor(getResources().getColor(R.color.black_back));
                    question.setIsSelect("0");

                    question.u_answer = question.options.get(4).id;

                    if (question.answer.equals(question.options.get(4).id)) {
                        isCorrect = "1";
                    } else {
                        isCorrect = "0";
                    }

                    SaveQuestionInfo questionInfo = new SaveQuestionInfo();
                    questionInfo.setAnswer(question.options.get(4).id);
                    questionInfo.setItem_id(question.id);
                    questionInfo.setStatus("1");
                    questionInfo.setUser_id(App.getUid());
                    questionInfo.setIs_correct(isCorrect);
                    questionInfo.setSubject_id(question.subject_Id);
                    questionInfo.setType(sourceType);

                    for (int i = 0; i < answerEvent.questions.size(); i++) {
                        if (answerEvent.questions.get(i).getItem_id().equals(question.id)) {
                            answerEvent.questions.remove(i);
                        }
                    }

                    answerEvent.label = question.id;
                    answerEvent.questions.add(questionInfo);
                    answerEvent.hasData = true;
                    answerEvent.hasMore = true;

                    EventBus.getDefault().post(answerEvent);

                }
            });

            optionLayoutF.setOnClickListener(new ClickListener() {

                @Override
                public void onViewClick(View v) {
                    // Single choice on row F: highlights F, resets the rest, and records the id at
                    // index 5 of question.options.
                    optionLayoutA.setBackgroundResource(R.color.white);
                    optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a3);
                    optionTextA.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutB.setBackgroundResource(R.color.white);
                    optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b3);
                    optionTextB.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutC.setBackgroundResource(R.color.white);
                    optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c3);
                    optionTextC.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutD.setBackgroundResource(R.color.white);
                    optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d3);
                    optionTextD.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutE.setBackgroundResource(R.color.white);
                    optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e3);
                    optionTextE.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutF.setBackgroundResource(R.color.white3);
                    optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f1);
                    optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                    question.setIsSelect("0");

                    question.u_answer = question.options.get(5).id;

                    if (question.answer.equals(question.options.get(5).id)) {
                        isCorrect = "1";
                    } else {
                        isCorrect = "0";
                    }

                    SaveQuestionInfo questionInfo = new SaveQuestionInfo();
                    questionInfo.setAnswer(question.options.get(5).id);
                    questionInfo.setItem_id(question.id);
                    questionInfo.setStatus("1");
                    questionInfo.setUser_id(App.getUid());
                    questionInfo.setIs_correct(isCorrect);
                    questionInfo.setSubject_id(question.subject_Id);
                    questionInfo.setType(sourceType);

                    for (int i = 0; i < answerEvent.questions.size(); i++) {
                        if (answerEvent.questions.get(i).getItem_id().equals(question.id)) {
                            answerEvent.questions.remove(i);
                        }
                    }

                    answerEvent.label = question.id;
                    answerEvent.questions.add(questionInfo);
                    answerEvent.hasData = true;
                    answerEvent.hasMore = true;

                    EventBus.getDefault().post(answerEvent);

                }
            });

        } else if ("2".equals(question.type) || "3".equals(question.type)) {

            optionLayoutA.setOnClickListener(new ClickListener() {

                @Override
                public void onViewClick(View v) {
                    // Toggles row A: the first click selects it and the next click clears it. Each
                    // toggle then rebuilds and posts the whole selection through submitSelection,
                    // not just this row.
                    if (optionASelected == 0) {
                        optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a1);
                        optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                        optionLayoutA.setBackgroundResource(R.color.white3);
                        optionASelected = 1;
                    } else {
                        optionLayoutA.setBackgroundResource(R.color.white);
                        optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a3);
                        optionTextA.setTextColor(getResources().getColor(R.color.black_back));
                        optionASelected = 0;
                    }

                    submitSelection();
                }
            });

            optionLayoutB.setOnClickListener(new ClickListener() {

                @Override
                public void onViewClick(View v) {
                    // Row B flips optionBSelected in the same way and resubmits the full
                    // selection.
                    if (optionBSelected == 0) {
                        optionLayoutB.setBackgroundResource(R.color.white3);
                        optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b1);
                        optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                        optionBSelected = 1;
                    } else {
                        optionLayoutB.setBackgroundResource(R.color.white);
                        optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b3);
                        optionTextB.setTextColor(getResources().getColor(R.color.black_back));
                        optionBSelected = 0;
                    }

                    submitSelection();
                }
            });

            optionLayoutC.setOnClickListener(new ClickListener() {

                @Override
                public void onViewClick(View v) {
                    // Row C flips optionCSelected and resubmits the full selection.
                    if (optionCSelected == 0) {
                        optionLayoutC.setBackgroundResource(R.color.white3);
                        optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c1);
                        optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                        optionCSelected = 1;
                    } else {
                        optionLayoutC.setBackgroundResource(R.color.white);
                        optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c3);
                        optionTextC.setTextColor(getResources().getColor(R.color.black_back));
                        optionCSelected = 0;
                    }

                    submitSelection();
                }
            });

            optionLayoutD.setOnClickListener(new ClickListener() {

                @Override
                public void onViewClick(View v) {
                    // Row D flips optionDSelected and resubmits the full selection.
                    if (optionDSelected == 0) {
                        optionLayoutD.setBackgroundResource(R.color.white3);
                        optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d1);
                        optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                        optionDSelected = 1;
                    } else {
                        optionLayoutD.setBackgroundResource(R.color.white);
                        optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d3);
                        optionTextD.setTextColor(getResources().getColor(R.color.black_back));
                        optionDSelected = 0;
                    }
                    submitSelection();
                }
            });

            optionLayoutE.setOnClickListener(new ClickListener() {

                @Override
                public void onViewClick(View v) {
                    // Row E flips optionESelected and resubmits the full selection.
                    if (optionESelected == 0) {
                        optionLayoutE.setBackgroundResource(R.color.white3);
                        optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e1);
                        optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                        optionESelected = 1;
                    } else {
                        optionLayoutE.setBackgroundResource(R.color.white);
                        optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e3);
                        optionTextE.setTextColor(getResources().getColor(R.color.black_back));
                        optionESelected = 0;
                    }
                    submitSelection();

                }
            });

            optionLayoutF.setOnClickListener(new ClickListener() {

                @Override
                public void onViewClick(View v) {
                    // Row F flips optionFSelected and resubmits the full selection.
                    if (optionFSelected == 0) {
                        optionLayoutF.setBackgroundResource(R.color.white3);
                        optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f1);
                        optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                        optionFSelected = 1;
                    } else {
                        optionLayoutF.setBackgroundResource(R.color.white);
                        optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f3);
                        optionTextF.setTextColor(getResources().getColor(R.color.black_back));
                        optionFSelected = 0;
                    }
                    submitSelection();
                }
            });

        } else if ("4".equals(question.type)) {
            optionLayoutA.setOnClickListener(new ClickListener() {

                @Override
                public void onViewClick(View v) {
                    // Row A of a type "4" question records the fixed answer "1". Only A and B are
                    // reset, because the other rows are hidden for this type.
                    optionLayoutA.setBackgroundResource(R.color.white3);
                    optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a1);
                    optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                    optionLayoutB.setBackgroundResource(R.color.white);
                    optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b3);
                    optionTextB.setTextColor(getResources().getColor(R.color.black_back));

                    question.setIsSelect("0");
                    question.u_answer = "1";

                    // Correct only when the stored answer is exactly "1". Example: a stored answer
                    // of "0" makes this choice give isCorrect "0".
                    if ("1".equals(question.answer)) {
                        isCorrect = "1";
                    } else {
                        isCorrect = "0";
                    }


                    SaveQuestionInfo questionInfo = new SaveQuestionInfo();
                    questionInfo.setAnswer("1");
                    questionInfo.setItem_id(question.id);
                    questionInfo.setStatus("1");
                    questionInfo.setUser_id(App.getUid());
                    questionInfo.setIs_correct(isCorrect);
                    questionInfo.setSubject_id(question.subject_Id);
                    questionInfo.setType(sourceType);


                    for (int i = 0; i < answerEvent.questions.size(); i++) {
                        if (answerEvent.questions.get(i).getItem_id().equals(question.id)) {
                            answerEvent.questions.remove(i);
                        }
                    }

                    answerEvent.label = question.id;
                    answerEvent.questions.add(questionInfo);
                    answerEvent.hasData = true;
                    answerEvent.hasMore = true;

                    EventBus.getDefault().post(answerEvent);//提交过去
                }
            });

            optionLayoutB.setOnClickListener(new ClickListener() {

                @Override
                public void onViewClick(View v) {
                    // Row B records the fixed answer "0", the counterpart of row A's "1".
                    optionLayoutA.setBackgroundResource(R.color.white);
                    optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a3);
                    optionTextA.setTextColor(getResources().getColor(R.color.black_back));
                    optionLayoutB.setBackgroundResource(R.color.white3);
                    optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b1);
                    optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                    question.setIsSelect("0");
                    question.u_answer = "0";

                    // Example: a stored answer of "0" gives isCorrect "1" here, and "1" gives "0".
                    if ("0".equals(question.answer)) {
                        isCorrect = "1";
                    } else {
                        isCorrect = "0";
                    }

                    SaveQuestionInfo questionInfo = new SaveQuestionInfo();
                    questionInfo.setAnswer("0");
                    questionInfo.setItem_id(question.id);
                    questionInfo.setStatus("1");
                    questionInfo.setUser_id(App.getUid());
                    questionInfo.setIs_correct(isCorrect);
                    questionInfo.setSubject_id(question.subject_Id);
                    questionInfo.setType(sourceType);


                    for (int i = 0; i < answerEvent.questions.size(); i++) {
                        if (answerEvent.questions.get(i).getItem_id().equals(question.id)) {
                            answerEvent.questions.remove(i);
                        }
                    }

                    answerEvent.label = question.id;
                    answerEvent.questions.add(questionInfo);
                    answerEvent.hasData = true;
                    answerEvent.hasMore = true;

                    EventBus.getDefault().post(answerEvent);//提交过去
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the registration made in onCreateView, so saved-answer events stop reaching a
        // fragment whose pager view is gone.
        EventBus.getDefault().unregister(this);
    }

    // Builds the multi-select answer from the six flags in row order A to F: letters for the log,
    // and option ids joined by commas for the record. Example: rows A and C ticked with option ids
    // 11 and 13 give "AC" and "11,13". It then updates the question, checks correctness and posts
    // the shared event in place of the earlier record for this question.
    public void submitSelection() {
        String userAnswer = "", answerToken = "";
        // Each ticked row appends its letter and its option id followed by a comma. The trailing
        // comma is removed after all rows have been read.
        if (optionASelected == 1) {

            userAnswer = userAnswer + "A";

            answerToken = answerToken + question.options.get(0).id + ",";
        }

        if (optionBSelected == 1) {
            userAnswer = userAnswer + "B";
            answerToken = answerToken + question.options.get(1).id + ",";
        }
        if (optionCSelected == 1) {
            userAnswer = userAnswer + "C";
            answerToken = answerToken + question.options.get(2).id + ",";
        }
        if (optionDSelected == 1) {
            userAnswer = userAnswer + "D";
            answerToken = answerToken + question.options.get(3).id + ",";
        }
        if (optionESelected == 1) {
            userAnswer = userAnswer + "E";
            answerToken = answerToken + question.options.get(4).id + ",";
        }
        if (optionFSelected == 1) {
            userAnswer = userAnswer + "F";
            answerToken = answerToken + question.options.get(5).id + ",";
        }

        // Type "3" marks the question as answered and flags the event as holding data on every
        // submit, even with nothing ticked. Other types do so only once at least one of rows A to
        // E is ticked.
        if ("3".equals(question.type)) {
            question.setIsSelect("0");
            answerEvent.hasData = true;
        } else {
            if (optionASelected + optionBSelected + optionCSelected + optionDSelected + optionESelected >= 1) {
                question.setIsSelect("0");
                answerEvent.hasData = true;
            }
        }

        // Trims the last comma. Example: "11,13," becomes "11,13". With nothing ticked the token
        // stays empty.
        if (answerToken.endsWith(",")) {
            answerToken = answerToken.substring(0, answerToken.length() - 1);
        }

        // The selection counts as correct only when its comma-joined ids are the stored answer.
        // Example: answer "11,12,13" and ticked ids 11 and 12 give "11,12", so isCorrect is "0".
        if (question.answer.equals(answerToken)) {
            isCorrect = "1";
        } else {
            isCorrect = "0";
        }
        // Stored even when empty, so clearing every tick replaces an earlier choice with an empty
        // string.
        question.u_answer = answerToken;

        // This path leaves hasMore as it was on the reused event. The single-choice and type "4"
        // handlers set it to true each time.
        SaveQuestionInfo questionInfo = new SaveQuestionInfo();
        questionInfo.setAnswer(answerToken);
        questionInfo.setItem_id(question.id);
        questionInfo.setStatus("1");
        questionInfo.setUser_id(App.getUid());
        questionInfo.setIs_correct(isCorrect);
        questionInfo.setSubject_id(question.subject_Id);
        questionInfo.setType(sourceType);

        for (int i = 0; i < answerEvent.questions.size(); i++) {
            if (answerEvent.questions.get(i).getItem_id().equals(question.id)) {
                answerEvent.questions.remove(i);
            }
        }

        answerEvent.label = question.id;
        answerEvent.questions.add(questionInfo);


        // The same event object is posted on every toggle, so subscribers see the full current
        // selection rather than only the row that changed.
        EventBus.getDefault().post(answerEvent);

        // Logs the letters and the ids of the current selection.
        LogUtil.log("多选答案：" + userAnswer + "``````" + answerToken);
    }

}
