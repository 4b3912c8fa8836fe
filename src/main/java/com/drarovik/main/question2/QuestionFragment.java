/*
 * Shows one homework question from a ChapterHomeworkResult and turns the learner's pick into a
 * SaveQuestionInfo record, which it posts on the default EventBus inside a SaveQuestionState.
 * onCreateView takes one of two paths, chosen by u_answer. When u_answer is non-empty, it marks
 * the correct and chosen options, shows the letter lists and the analysis, and re-posts the stored
 * answer. When u_answer is empty, it binds click handlers that depend on homework.type, and the
 * toggling rows of types "2" and "3" go through submitSelection. Type "6" instead fills an inner
 * ViewPager with the child questions, and handMapEvent moves that pager forward when a
 * SaveQuestionState arrives with isSaved set. Every handler reads and writes the shared homework
 * object, the single answerEvent and the six selection flags, and the bus registration lasts from
 * onCreateView to onDestroyView.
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
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.RichText;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ValidFragment is suppressed because the data comes in through a constructor. It also puts the
 * data into the arguments, which a fragment the system recreates with the no-argument constructor
 * reads back in onCreateView.
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class QuestionFragment extends Fragment {

    // Kept across view re-creation: onCreateView inflates only while this is null, so a later call
    // finds the views and binds handlers again on the same tree rather than building a new one.
    private View rootView;
    // Question text, correct-answer text and analysis are all set through setRichText; tvAnswer
    // shows letters on the answered path but the raw answer string for type "5".
    private RichText tvName, tvAnswer, tvAnalysis; //题目,正确答案,解析
    // Plain TextView holding the learner's letters, for example "A,C", on the answered path only.
    private TextView tvAnswerYou;//你的答案
    // Six option rows, one per letter. Entry i of homework.options goes into the row for the i-th
    // letter, so at most six options can be shown.
    private LinearLayout layoutA, layoutB, layoutC, layoutD, layoutE, layoutF;
    // Letter badges. The code sets the *1 drawables for the learner's pick, the *2 drawables for a
    // correct option on the answered path, and the *3 drawables when a row is reset to unpicked.
    private ImageView imageA, imageB, imageC, imageD, imageE, imageF;
    private RichText textA, textB, textC, textD, textE, textF;
    // llAnalysis holds the correct answer, the learner's answer and the analysis; llPager holds
    // the inner pager used only for type "6".
    private LinearLayout llAnalysis, llPager;
    private ViewPager pager;
    private Button btnCheckDetails;//查看详情
    // Adapter for the children of an answered type "6" question. The unanswered path uses
    // subQuestionFragmentAdapter instead, and both receive the same children list and type.
    private ChildPagerAdapter subQuestionAdapter;
    private QuestionPagerAdapter subQuestionFragmentAdapter;

    // One-based number shown before the question text. The constructor stores position + 1, so
    // position 0 reads "1.", and onCreateView treats 0 as meaning this constructor never ran.
    private int index;
    // This default is used only when the no-argument constructor ran and left no arguments. It is
    // replaced by the constructor argument otherwise.
    private ChapterHomeworkResult homework = new ChapterHomeworkResult();

    // One event object per fragment, reused for every post. Its questions list is edited in place,
    // so each subscriber receives the same instance every time.
    private SaveQuestionState answerEvent = new SaveQuestionState();
    // Multi-choice flags: 1 when the row for that letter is picked, 0 otherwise. Only the type
    // "2"/"3" handlers flip them and submitSelection reads them; as fields they outlive a rebuilt
    // view, just as rootView does.
    int aSelected = 0, bSelected = 0, cSelected = 0, dSelected = 0, eSelected = 0, fSelected = 0;
    // Scratch result that each click path writes just before copying it into the record: "1" when
    // the stored answer string matched exactly, "0" otherwise.
    String isCorrect = "1";
    // Passed unchanged to both pager adapters and into every SaveQuestionInfo. It differs from
    // homework.type, which chooses the layout and the handlers.
    private String type = "";

    // Leaves index at 0 so onCreateView loads all three values from the arguments bundle, which
    // the fragment manager restores when it rebuilds the fragment.
    public QuestionFragment() {

    }

    // The bundle receives the index after the increment, so a restored fragment shows the same
    // number and does not add one a second time. putSerializable accepting homework means
    // ChapterHomeworkResult is Serializable.
    public QuestionFragment(int index, ChapterHomeworkResult homework, String type) {
        this.index = index + 1;
        this.homework = homework;
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("index", this.index);
        args.putSerializable("homework", homework);
        args.putString("type", type);
        setArguments(args);
    }

    // This handler moves the composite pager to the next sub-question once a save is reported. It
    // stays put on the last child. The fragment is registered from onCreateView, which sets pager,
    // to onDestroyView; homework.children must be non-null.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handMapEvent(SaveQuestionState event) {
        // EventBus delivers each posted SaveQuestionState to every registered QuestionFragment,
        // this fragment's own posts included. Under ThreadMode.MAIN, a post made on the main
        // thread runs this handler before post returns.
        if (event.isSaved) {
            int item = pager.getCurrentItem();
            // With three children the last index is 2, so item 0 moves to 1, item 1 moves to 2,
            // and item 2 stays where it is.
            if (item != homework.children.size() - 1) {
                pager.setCurrentItem(item + 1);
            }
        }
    }

    // Builds or reuses the view, then either shows a graded answered question or binds the input
    // handlers for an unanswered one. Every branch writes to homework, so the branch taken on the
    // next call can differ from this one.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The other constructor stores at least 1 for any position from 0 up, so index 0 here
        // means the no-argument constructor ran. In that case homework and type come from the
        // arguments bundle instead of the field defaults.
        if (index == 0 && getArguments() != null) {
            index = getArguments().getInt("index");
            homework = (ChapterHomeworkResult) getArguments().getSerializable("homework");
            type = getArguments().getString("type");
        }
        // onCreateView can run again for the same instance, and EventBus throws when one
        // subscriber registers twice, so registration happens only when it is not already in
        // place.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
        // Inflating with a null parent ignores the layout_ attributes of the root element. The
        // tree is then cached in rootView for later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_quuestio_topic, null);
        }
        // Comma-joined letter lists built only on the answered path, for example "A,C," trimmed
        // later to "A,C".
        String correct = "";
        String userAnswer = "";
        tvName = (RichText) rootView.findViewById(R.id.tv_name);
        // For example, index 3 prefixes the content with "3.".
        tvName.setRichText(index + "." + homework.content);

        layoutA = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_a);
        layoutB = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_b);
        layoutC = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_c);
        layoutD = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_d);
        layoutE = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_e);
        layoutF = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_f);
        //图片
        imageA = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_a);
        imageB = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_b);
        imageC = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_c);
        imageD = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_d);
        imageE = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_e);
        imageF = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_f);
        //A,B,C,D,E,F
        textA = (RichText) rootView.findViewById(R.id.vote_submit_select_text_a);
        textB = (RichText) rootView.findViewById(R.id.vote_submit_select_text_b);
        textC = (RichText) rootView.findViewById(R.id.vote_submit_select_text_c);
        textD = (RichText) rootView.findViewById(R.id.vote_submit_select_text_d);
        textE = (RichText) rootView.findViewById(R.id.vote_submit_select_text_e);
        textF = (RichText) rootView.findViewById(R.id.vote_submit_select_text_f);

        llPager = (LinearLayout) rootView.findViewById(R.id.ll_pager);
        pager = (ViewPager) rootView.findViewById(R.id.pager);

        llAnalysis = (LinearLayout) rootView.findViewById(R.id.ll_analysis);
        tvAnswer = (RichText) rootView.findViewById(R.id.tv_answer); //正确答案,
        tvAnswerYou = (TextView) rootView.findViewById(R.id.tv_answer_you); //你的答案
        tvAnalysis = (RichText) rootView.findViewById(R.id.tv_analysis);
        btnCheckDetails = (Button) rootView.findViewById(R.id.btn_check_details);
//        我的答案为空说明未答题，我的答案不为空则显示答案和解析
        if (!StringUtils2.isEmpty(homework.u_answer)) //已经答题
        {
            // Option i fills the row for letter i, and the if-chain skips any option after the
            // sixth. For example, if containsId reports ids 7 and 9 in answer and 9 in u_answer,
            // correct becomes "A,C," and userAnswer "C,".
            if (homework.options != null && homework.options.size() > 0) {
                for (int i = 0; i < homework.options.size(); i++) {
                    if (i == 0) {
                        layoutA.setVisibility(View.VISIBLE);
                        textA.setRichText(homework.options.get(i).content);
                        // Each row is tested on its own against the whole answer string, so
                        // several rows can be marked correct.
                        if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
                            layoutA.setBackgroundResource(R.color.white3);
                            imageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                            textA.setTextColor(getResources().getColor(R.color.colorPrim));
                            correct += "A,";
                        }
                        // This test runs after the correct-option test, so an option that is both
                        // correct and picked ends with the a1 badge over the a2 one. The
                        // background and text colour are the same either way, and both letter
                        // lists still get the letter.
                        if (StringUtils2.containsId(homework.u_answer, homework.options.get(i).id)) {
                            layoutA.setBackgroundResource(R.color.white3);
                            imageA.setImageResource(R.drawable.ic_practice_test_normal_a1);
                            textA.setTextColor(getResources().getColor(R.color.colorPrim));
                            userAnswer += "A,";
                        }

                    } else if (i == 1) {
                        layoutB.setVisibility(View.VISIBLE);
                        textB.setRichText(homework.options.get(i).content);
                        if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
                            layoutB.setBackgroundResource(R.color.white3);
                            imageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                            textB.setTextColor(getResources().getColor(R.color.colorPrim));
                            correct += "B,";
                        }
                        if (StringUtils2.containsId(homework.u_answer, homework.options.get(i).id)) {
                            layoutB.setBackgroundResource(R.color.white3);
                            imageB.setImageResource(R.drawable.ic_practice_test_normal_b1);
                            textB.setTextColor(getResources().getColor(R.color.colorPrim));
                            userAnswer += "B,";
                        }
                    } else if (i == 2) {
                        layoutC.setVisibility(View.VISIBLE);
                        textC.setRichText(homework.options.get(i).content);
                        if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
                            layoutC.setBackgroundResource(R.color.white3);
                            imageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                            textC.setTextColor(getResources().getColor(R.color.colorPrim));
                            correct += "C,";
                        }
                        if (StringUtils2.containsId(homework.u_answer, homework.options.get(i).id)) {
                            layoutC.setBackgroundResource(R.color.white3);
                            imageC.setImageResource(R.drawable.ic_practice_test_normal_c1);
                            textC.setTextColor(getResources().getColor(R.color.colorPrim));
                            userAnswer += "C,";
                        }
                    } else if (i == 3) {
                        layoutD.setVisibility(View.VISIBLE);
                        textD.setRichText(homework.options.get(i).content);
                        if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
                            layoutD.setBackgroundResource(R.color.white3);
                            imageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                            textD.setTextColor(getResources().getColor(R.color.colorPrim));
                            correct += "D,";
                        }
                        if (StringUtils2.containsId(homework.u_answer, homework.options.get(i).id)) {
                            layoutD.setBackgroundResource(R.color.white3);
                            imageD.setImageResource(R.drawable.ic_practice_test_normal_d1);
                            textD.setTextColor(getResources().getColor(R.color.colorPrim));
                            userAnswer += "D,";
                        }
                    } else if (i == 4) {
                        layoutE.setVisibility(View.VISIBLE);
                        textE.setRichText(homework.options.get(i).content);
                        if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
                            layoutE.setBackgroundResource(R.color.white3);
                            imageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                            textE.setTextColor(getResources().getColor(R.color.colorPrim));
                            correct += "E,";
                        }
                        if (StringUtils2.containsId(homework.u_answer, homework.options.get(i).id)) {
                            layoutE.setBackgroundResource(R.color.white3);
                            imageE.setImageResource(R.drawable.ic_practice_test_normal_e1);
                            textE.setTextColor(getResources().getColor(R.color.colorPrim));
                            userAnswer += "E,";
                        }
                    } else if (i == 5) {
                        layoutF.setVisibility(View.VISIBLE);
                        textF.setRichText(homework.options.get(i).content);
                        if (StringUtils2.containsId(homework.answer, homework.options.get(i).id)) {
                            layoutF.setBackgroundResource(R.color.white3);
                            imageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                            textF.setTextColor(getResources().getColor(R.color.colorPrim));
                            correct += "F,";
                        }
                        if (StringUtils2.containsId(homework.u_answer, homework.options.get(i).id)) {
                            layoutF.setBackgroundResource(R.color.white3);
                            imageF.setImageResource(R.drawable.ic_practice_test_normal_f1);
                            textF.setTextColor(getResources().getColor(R.color.colorPrim));
                            userAnswer += "F,";
                        }
                    }
                }
            }
            // Type "4" answers hold "1" for the first row and "0" for the second, the same values
            // the type "4" click handlers store. Rows A and B are relabelled whatever options
            // held, and correct and userAnswer are assigned rather than appended, which replaces
            // anything the option loop built; any other value leaves the loop's result in place.
            if ("4".equals(homework.type)) {
                layoutA.setVisibility(View.VISIBLE);
                textA.setText("正确");
                layoutB.setVisibility(View.VISIBLE);
                textB.setText("错误");
                if ("0".equals(homework.answer)) { //正确答案是错误
                    layoutB.setBackgroundResource(R.color.white3);
                    imageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                    textB.setTextColor(getResources().getColor(R.color.colorPrim));
                    correct = "B";
                } else if ("1".equals(homework.answer)) { //正确答案是正确
                    layoutA.setBackgroundResource(R.color.white3);
                    imageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                    textA.setTextColor(getResources().getColor(R.color.colorPrim));
                    correct = "A";
                }
                if ("1".equals(homework.u_answer)) {//我选正确
                    layoutA.setBackgroundResource(R.color.white3);
                    imageA.setImageResource(R.drawable.ic_practice_test_normal_a1);
                    textA.setTextColor(getResources().getColor(R.color.colorPrim));
                    userAnswer = "A";
                } else if ("0".equals(homework.u_answer)) {//我选错误
                    layoutB.setBackgroundResource(R.color.white3);
                    imageB.setImageResource(R.drawable.ic_practice_test_normal_b1);
                    textB.setTextColor(getResources().getColor(R.color.colorPrim));
                    userAnswer = "B";
                }
                // A true/false question uses only rows A and B, so rows C to F and the pager are
                // hidden even if the loop showed them.
                layoutC.setVisibility(View.GONE);
                layoutD.setVisibility(View.GONE);
                layoutE.setVisibility(View.GONE);
                layoutF.setVisibility(View.GONE);
                llPager.setVisibility(View.GONE);
            }
            //综合题
            if ("6".equals(homework.type)) {
                llPager.setVisibility(View.VISIBLE);
                layoutA.setVisibility(View.GONE);
                layoutB.setVisibility(View.GONE);
                layoutC.setVisibility(View.GONE);
                layoutD.setVisibility(View.GONE);
                layoutE.setVisibility(View.GONE);
                layoutF.setVisibility(View.GONE);
                llAnalysis.setVisibility(View.GONE);
                // children must be non-null here, and an empty list leaves the pager without an
                // adapter. Setting the offscreen limit to the child count keeps every child page
                // alive once it is created: with 4 children, any page lies within 3 of the others,
                // so all four stay attached.
                if (homework.children.size() > 0) {
                    subQuestionAdapter = new ChildPagerAdapter(getChildFragmentManager(), homework.children, type);
                    pager.setOffscreenPageLimit(homework.children.size());
                    pager.setAdapter(subQuestionAdapter);
                }
            } else {
                // Every answered type except "6" shows the analysis along with the two letter
                // lists.
                llAnalysis.setVisibility(View.VISIBLE);
                tvAnalysis.setRichText(homework.analysis);

                // Each letter was appended with a trailing comma, and dropping the last one turns
                // "A,C," into "A,C". Type "4" values were set without commas and pass through
                // unchanged.
                if (correct.endsWith(",")) {
                    correct = correct.substring(0, correct.length() - 1);
                }
                if (userAnswer.endsWith(",")) {
                    userAnswer = userAnswer.substring(0, userAnswer.length() - 1);
                }
                tvAnswer.setRichText(correct);
                tvAnswerYou.setText(userAnswer);
                // Sets the same isSelect marker that every click path sets when a pick is made.
                homework.setIsSelect("0");

                SaveQuestionInfo saveAnswer = new SaveQuestionInfo();
                saveAnswer.setAnswer(homework.u_answer);

                saveAnswer.setItem_id(homework.id);
                saveAnswer.setStatus("1");
                saveAnswer.setUser_id(App.getUid());
                // An answered question shown again is re-saved with its correctness, as the click
                // paths compute it, so it keeps its place among the wrong answers.
                saveAnswer.setIs_correct(homework.answer.equals(homework.u_answer) ? "1" : "0");
                saveAnswer.setSubject_id(homework.subject_Id);
                saveAnswer.setType(type);
                // Removes any queued record for this question before the new one is added, so
                // answering again replaces the earlier record instead of adding a second.
                for (int i = 0; i < answerEvent.questions.size(); i++) {
                    if (answerEvent.questions.get(i).getItem_id().equals(homework.id)) {
                        answerEvent.questions.remove(i);
                    }
                }
                // label and hasData are set as on the click paths, but hasMore is left as it was.
                answerEvent.label = homework.id;
                answerEvent.questions.add(saveAnswer);
                answerEvent.hasData = true;
                // This post runs on the main thread from onCreateView, so main-thread subscribers,
                // this fragment's handMapEvent among them, run before the view is returned.
                org.greenrobot.eventbus.EventBus.getDefault().post(answerEvent);
            }

        } else {
            // Nothing has been answered, so the correct answer stays hidden. Only type "5" can
            // reveal it, through the button below.
            llAnalysis.setVisibility(View.GONE);
            // Fills the rows as on the answered path, without any correct or chosen marking.
            if (homework.options != null && homework.options.size() > 0) {
                for (int i = 0; i < homework.options.size(); i++) {
                    if (i == 0) {
                        layoutA.setVisibility(View.VISIBLE);
                        textA.setRichText(homework.options.get(i).content);
                    } else if (i == 1) {
                        layoutB.setVisibility(View.VISIBLE);
                        textB.setRichText(homework.options.get(i).content);
                    } else if (i == 2) {
                        layoutC.setVisibility(View.VISIBLE);
                        textC.setRichText(homework.options.get(i).content);
                    } else if (i == 3) {
                        layoutD.setVisibility(View.VISIBLE);
                        textD.setRichText(homework.options.get(i).content);
                    } else if (i == 4) {
                        layoutE.setVisibility(View.VISIBLE);
                        textE.setRichText(homework.options.get(i).content);
                    } else if (i == 5) {
                        layoutF.setVisibility(View.VISIBLE);
                        textF.setRichText(homework.options.get(i).content);
                    }
                }
            }
            // Uses the same two labels and hidden rows as the answered true/false path.
            if ("4".equals(homework.type)) {
                layoutA.setVisibility(View.VISIBLE);
                textA.setText("正确");
                layoutB.setVisibility(View.VISIBLE);
                textB.setText("错误");
                layoutC.setVisibility(View.GONE);
                layoutD.setVisibility(View.GONE);
                layoutE.setVisibility(View.GONE);
                layoutF.setVisibility(View.GONE);
                llPager.setVisibility(View.GONE);
            }
            // Type "5" gets no option handlers here. The button shows the raw answer string and
            // the analysis without comparing anything or posting a record.
            if ("5".equals(homework.type)) {
                btnCheckDetails.setVisibility(View.VISIBLE);
                btnCheckDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llAnalysis.setVisibility(View.VISIBLE);
                        tvAnswer.setRichText(homework.answer);
                        tvAnalysis.setRichText(homework.analysis);
                    }
                });
            }

            // Uses QuestionPagerAdapter rather than ChildPagerAdapter, and llAnalysis stays hidden
            // from the start of this branch.
            if ("6".equals(homework.type)) {
                llPager.setVisibility(View.VISIBLE);
                layoutA.setVisibility(View.GONE);
                layoutB.setVisibility(View.GONE);
                layoutC.setVisibility(View.GONE);
                layoutD.setVisibility(View.GONE);
                layoutE.setVisibility(View.GONE);
                layoutF.setVisibility(View.GONE);
                if (homework.children.size() > 0) {
                    subQuestionFragmentAdapter = new QuestionPagerAdapter(getChildFragmentManager(), homework.children, type);
                    pager.setOffscreenPageLimit(homework.children.size());
                    pager.setAdapter(subQuestionFragmentAdapter);
                }
            }
            // Only the text views are forced visible. The rows keep the visibility set above, so a
            // hidden row stays hidden.
            textA.setVisibility(View.VISIBLE);
            textB.setVisibility(View.VISIBLE);
            textC.setVisibility(View.VISIBLE);
            textD.setVisibility(View.VISIBLE);
            textE.setVisibility(View.VISIBLE);

            // Single choice: each row's handler restyles all six rows so that only its own is
            // highlighted, stores that option's id as u_answer, and posts one record. Handler k
            // reads options.get(k), and the loop above shows row k only when that option exists.
            if ("1".equals(homework.type)) {
                layoutA.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        layoutA.setBackgroundResource(R.color.white3);
                        imageA.setImageResource(R.drawable.ic_practice_test_normal_a1);
                        textA.setTextColor(getResources().getColor(R.color.colorPrim));
                        layoutB.setBackgroundResource(R.color.white);
                        imageB.setImageResource(R.drawable.ic_practice_test_normal_b3);
                        textB.setTextColor(getResources().getColor(R.color.black_back));
                        layoutC.setBackgroundResource(R.color.white);
                        imageC.setImageResource(R.drawable.ic_practice_test_normal_c3);
                        textC.setTextColor(getResources().getColor(R.color.black_back));
                        layoutD.setBackgroundResource(R.color.white);
                        imageD.setImageResource(R.drawable.ic_practice_test_normal_d3);
                        textD.setTextColor(getResources().getColor(R.color.black_back));
                        layoutE.setBackgroundResource(R.color.white);
                        imageE.setImageResource(R.drawable.ic_practice_test_normal_e3);
                        textE.setTextColor(getResources().getColor(R.color.black_back));
                        layoutF.setBackgroundResource(R.color.white);
                        imageF.setImageResource(R.drawable.ic_practice_test_normal_f3);
                        textF.setTextColor(getResources().getColor(R.color.black_back));
                        // Sets the marker before the record is built, matching every other pick
                        // path.
                        homework.setIsSelect("0");

                        // Written before the post, so homework already holds the pick if the view
                        // is rebuilt, and the next onCreateView then takes the answered branch.
                        homework.u_answer = homework.options.get(0).id;

                        // Correctness here is an exact string match against the answer, as on the
                        // multi-choice path.
                        if (homework.answer.equals(homework.options.get(0).id)) { //正确
                            // For example, answer "8" with option 0's id "7" gives isCorrect "0",
                            // and the record stores answer "7".
                            isCorrect = "1";
                        } else {
                            isCorrect = "0";
                        }

                        SaveQuestionInfo saveAnswer = new SaveQuestionInfo();
                        saveAnswer.setAnswer(homework.options.get(0).id);

                        saveAnswer.setItem_id(homework.id);
                        saveAnswer.setStatus("1");
                        saveAnswer.setUser_id(App.getUid());
                        saveAnswer.setIs_correct(isCorrect);
                        saveAnswer.setSubject_id(homework.subject_Id);
                        saveAnswer.setType(type);
                        // Same replace-before-add step as on the answered path, keyed by
                        // homework.id.
                        for (int i = 0; i < answerEvent.questions.size(); i++) {
                            if (answerEvent.questions.get(i).getItem_id().equals(homework.id)) {
                                answerEvent.questions.remove(i);
                            }
                        }
                        answerEvent.label = homework.id;
                        answerEvent.questions.add(saveAnswer);
                        answerEvent.hasData = true;
                        // hasMore is set only by the single-choice and true/false clicks.
                        // submitSelection and the answered-branch re-save leave it unchanged.
                        answerEvent.hasMore = true;
                        org.greenrobot.eventbus.EventBus.getDefault().post(answerEvent);
                    }
                });
                // Same steps as row A, with option index 1 and row B highlighted, so at least two
                // options are needed.
                layoutB.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        layoutA.setBackgroundResource(R.color.white);
                        imageA.setImageResource(R.drawable.ic_practice_test_normal_a3);
                        textA.setTextColor(getResources().getColor(R.color.black_back));
                        layoutB.setBackgroundResource(R.color.white3);
                        imageB.setImageResource(R.drawable.ic_practice_test_normal_b1);
                        textB.setTextColor(getResources().getColor(R.color.colorPrim));
                        layoutC.setBackgroundResource(R.color.white);
                        imageC.setImageResource(R.drawable.ic_practice_test_normal_c3);
                        textC.setTextColor(getResources().getColor(R.color.black_back));
                        layoutD.setBackgroundResource(R.color.white);
                        imageD.setImageResource(R.drawable.ic_practice_test_normal_d3);
                        textD.setTextColor(getResources().getColor(R.color.black_back));
                        layoutE.setBackgroundResource(R.color.white);
                        imageE.setImageResource(R.drawable.ic_practice_test_normal_e3);
                        textE.setTextColor(getResources().getColor(R.color.black_back));
                        layoutF.setBackgroundResource(R.color.white);
                        imageF.setImageResource(R.drawable.ic_practice_test_normal_f3);
                        textF.setTextColor(getResources().getColor(R.color.black_back));
                        homework.setIsSelect("0");

                        // Only the id at index 1 is stored, so whatever u_answer held before is
                        // replaced in full.
                        homework.u_answer = homework.options.get(1).id;
                        if (homework.answer.equals(homework.options.get(1).id)) { //正确
                            isCorrect = "1";
                        } else {
                            isCorrect = "0";
                        }

                        SaveQuestionInfo saveAnswer = new SaveQuestionInfo();
                        saveAnswer.setAnswer(homework.options.get(1).id);

                        saveAnswer.setItem_id(homework.id);
                        saveAnswer.setStatus("1");
                        saveAnswer.setUser_id(App.getUid());
                        saveAnswer.setIs_correct(isCorrect);
                        saveAnswer.setSubject_id(homework.subject_Id);
                        saveAnswer.setType(type);
                        for (int i = 0; i < answerEvent.questions.size(); i++) {
                            if (answerEvent.questions.get(i).getItem_id().equals(homework.id)) {
                                answerEvent.questions.remove(i);
                            }
                        }
                        answerEvent.label = homework.id;
                        answerEvent.questions.add(saveAnswer);
                        answerEvent.hasData = true;
                        answerEvent.hasMore = true;
                        org.greenrobot.eventbus.EventBus.getDefault().post(answerEvent);
                    }
                });
                // Same steps with option index 2, so at least three options are needed.
                layoutC.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        layoutA.setBackgroundResource(R.color.white);
                        imageA.setImageResource(R.drawable.ic_practice_test_normal_a3);
                        textA.setTextColor(getResources().getColor(R.color.black_back));
                        layoutB.setBackgroundResource(R.color.white);
                        imageB.setImageResource(R.drawable.ic_practice_test_normal_b3);
                        textB.setTextColor(getResources().getColor(R.color.black_back));
                        layoutC.setBackgroundResource(R.color.white3);
                        imageC.setImageResource(R.drawable.ic_practice_test_normal_c1);
                        textC.setTextColor(getResources().getColor(R.color.colorPrim));
                        layoutD.setBackgroundResource(R.color.white);
                        imageD.setImageResource(R.drawable.ic_practice_test_normal_d3);
                        textD.setTextColor(getResources().getColor(R.color.black_back));
                        layoutE.setBackgroundResource(R.color.white);
                        imageE.setImageResource(R.drawable.ic_practice_test_normal_e3);
                        textE.setTextColor(getResources().getColor(R.color.black_back));
                        layoutF.setBackgroundResource(R.color.white);
                        imageF.setImageResource(R.drawable.ic_practice_test_normal_f3);
                        textF.setTextColor(getResources().getColor(R.color.black_back));
                        homework.setIsSelect("0");

                        homework.u_answer = homework.options.get(2).id;

                        if (homework.answer.equals(homework.options.get(2).id)) { //正确
                            isCorrect = "1";
                        } else {
                            isCorrect = "0";
                        }

                        SaveQuestionInfo saveAnswer = new SaveQuestionInfo();
                        saveAnswer.setAnswer(homework.options.get(2).id);

                        saveAnswer.setItem_id(homework.id);
                        saveAnswer.setStatus("1");
                        saveAnswer.setUser_id(App.getUid());
                        saveAnswer.setIs_correct(isCorrect);
                        saveAnswer.setSubject_id(homework.subject_Id);
                        saveAnswer.setType(type);
                        for (int i = 0; i < answerEvent.questions.size(); i++) {
                            if (answerEvent.questions.get(i).getItem_id().equals(homework.id)) {
                                answerEvent.questions.remove(i);
                            }
                        }
                        answerEvent.label = homework.id;
                        answerEvent.questions.add(saveAnswer);
                        answerEvent.hasData = true;
                        answerEvent.hasMore = true;
                        org.greenrobot.eventbus.EventBus.getDefault().post(answerEvent);
                    }
                });
                // Same steps with option index 3, so at least four options are needed.
                layoutD.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        layoutA.setBackgroundResource(R.color.white);
                        imageA.setImageResource(R.drawable.ic_practice_test_normal_a3);
                        textA.setTextColor(getResources().getColor(R.color.black_back));
                        layoutB.setBackgroundResource(R.color.white);
                        imageB.setImageResource(R.drawable.ic_practice_test_normal_b3);
                        textB.setTextColor(getResources().getColor(R.color.black_back));
                        layoutC.setBackgroundResource(R.color.white);
                        imageC.setImageResource(R.drawable.ic_practice_test_normal_c3);
                        textC.setTextColor(getResources().getColor(R.color.black_back));
                        layoutD.setBackgroundResource(R.color.white3);
                        imageD.setImageResource(R.drawable.ic_practice_test_normal_d1);
                        textD.setTextColor(getResources().getColor(R.color.colorPrim));
                        layoutE.setBackgroundResource(R.color.white);
                        imageE.setImageResource(R.drawable.ic_practice_test_normal_e3);
                        textE.setTextColor(getResources().getColor(R.color.black_back));
                        layoutF.setBackgroundResource(R.color.white);
                        imageF.setImageResource(R.drawable.ic_practice_test_normal_f3);
                        textF.setTextColor(getResources().getColor(R.color.black_back));
                        homework.setIsSelect("0");

                        homework.u_answer = homework.options.get(3).id;

                        if (homework.answer.equals(homework.options.get(3).id)) { //正确
                            isCorrect = "1";
                        } else {
                            isCorrect = "0";
                        }

                        SaveQuestionInfo saveAnswer = new SaveQuestionInfo();
                        saveAnswer.setAnswer(homework.options.get(3).id);

                        saveAnswer.setItem_id(homework.id);
                        saveAnswer.setStatus("1");
                        saveAnswer.setUser_id(App.getUid());
                        saveAnswer.setIs_correct(isCorrect);
                        saveAnswer.setSubject_id(homework.subject_Id);
                        saveAnswer.setType(type);
                        for (int i = 0; i < answerEvent.questions.size(); i++) {
                            if (answerEvent.questions.get(i).getItem_id().equals(homework.id)) {
                                answerEvent.questions.remove(i);
                            }
                        }
                        answerEvent.label = homework.id;
                        answerEvent.questions.add(saveAnswer);
                        answerEvent.hasData = true;
                        answerEvent.hasMore = true;
                        org.greenrobot.eventbus.EventBus.getDefault().post(answerEvent);
                    }
                });
                // Same steps with option index 4, so at least five options are needed.
                layoutE.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        layoutA.setBackgroundResource(R.color.white);
                        imageA.setImageResource(R.drawable.ic_practice_test_normal_a3);
                        textA.setTextColor(getResources().getColor(R.color.black_back));
                        layoutB.setBackgroundResource(R.color.white);
                        imageB.setImageResource(R.drawable.ic_practice_test_normal_b3);
                        textB.setTextColor(getResources().getColor(R.color.black_back));
                        layoutC.setBackgroundResource(R.color.white);
                        imageC.setImageResource(R.drawable.ic_practice_test_normal_c3);
                        textC.setTextColor(getResources().getColor(R.color.black_back));
                        layoutD.setBackgroundResource(R.color.white);
                        imageD.setImageResource(R.drawable.ic_practice_test_normal_d3);
                        textD.setTextColor(getResources().getColor(R.color.black_back));
                        layoutE.setBackgroundResource(R.color.white3);
                        imageE.setImageResource(R.drawable.ic_practice_test_normal_e1);
                        textE.setTextColor(getResources().getColor(R.color.colorPrim));
                        layoutF.setBackgroundResource(R.color.white);
                        imageF.setImageResource(R.drawable.ic_practice_test_normal_f3);
                        textF.setTextColor(getResources().getColor(R.color.black_back));
                        homework.setIsSelect("0");

                        homework.u_answer = homework.options.get(4).id;

                        if (homework.answer.equals(homework.options.get(4).id)) { //正确
                            isCorrect = "1";
                        } else {
                            isCorrect = "0";
                        }

                        SaveQuestionInfo saveAnswer = new SaveQuestionInfo();
                        saveAnswer.setAnswer(homework.options.get(4).id);

                        saveAnswer.setItem_id(homework.id);
                        saveAnswer.setStatus("1");
                        saveAnswer.setUser_id(App.getUid());
                        saveAnswer.setIs_correct(isCorrect);
                        saveAnswer.setSubject_id(homework.subject_Id);
                        saveAnswer.setType(type);
                        for (int i = 0; i < answerEvent.questions.size(); i++) {
                            if (answerEvent.questions.get(i).getItem_id().equals(homework.id)) {
                                answerEvent.questions.remove(i);
                            }
                        }
                        answerEvent.label = homework.id;
                        answerEvent.questions.add(saveAnswer);
                        answerEvent.hasData = true;
                        answerEvent.hasMore = true;
                        org.greenrobot.eventbus.EventBus.getDefault().post(answerEvent);
                    }
                });
                // Same steps with option index 5, the last row, so a seventh option is never
                // reachable from this screen.
                layoutF.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        layoutA.setBackgroundResource(R.color.white);
                        imageA.setImageResource(R.drawable.ic_practice_test_normal_a3);
                        textA.setTextColor(getResources().getColor(R.color.black_back));
                        layoutB.setBackgroundResource(R.color.white);
                        imageB.setImageResource(R.drawable.ic_practice_test_normal_b3);
                        textB.setTextColor(getResources().getColor(R.color.black_back));
                        layoutC.setBackgroundResource(R.color.white);
                        imageC.setImageResource(R.drawable.ic_practice_test_normal_c3);
                        textC.setTextColor(getResources().getColor(R.color.black_back));
                        layoutD.setBackgroundResource(R.color.white);
                        imageD.setImageResource(R.drawable.ic_practice_test_normal_d3);
                        textD.setTextColor(getResources().getColor(R.color.black_back));
                        layoutE.setBackgroundResource(R.color.white);
                        imageE.setImageResource(R.drawable.ic_practice_test_normal_e3);
                        textE.setTextColor(getResources().getColor(R.color.black_back));
                        layoutF.setBackgroundResource(R.color.white3);
                        imageF.setImageResource(R.drawable.ic_practice_test_normal_f1);
                        textF.setTextColor(getResources().getColor(R.color.colorPrim));
                        homework.setIsSelect("0");

                        homework.u_answer = homework.options.get(5).id;

                        if (homework.answer.equals(homework.options.get(5).id)) { //正确
                            isCorrect = "1";
                        } else {
                            isCorrect = "0";
                        }

                        SaveQuestionInfo saveAnswer = new SaveQuestionInfo();
                        saveAnswer.setAnswer(homework.options.get(5).id);

                        saveAnswer.setItem_id(homework.id);
                        saveAnswer.setStatus("1");
                        saveAnswer.setUser_id(App.getUid());
                        saveAnswer.setIs_correct(isCorrect);
                        saveAnswer.setSubject_id(homework.subject_Id);
                        saveAnswer.setType(type);
                        for (int i = 0; i < answerEvent.questions.size(); i++) {
                            if (answerEvent.questions.get(i).getItem_id().equals(homework.id)) {
                                answerEvent.questions.remove(i);
                            }
                        }
                        answerEvent.label = homework.id;
                        answerEvent.questions.add(saveAnswer);
                        answerEvent.hasData = true;
                        answerEvent.hasMore = true;
                        org.greenrobot.eventbus.EventBus.getDefault().post(answerEvent);
                    }
                });
            }
//             多选题
            else if ("2".equals(homework.type) || "3".equals(homework.type)) {
                // Rows toggle independently: each click flips one flag, restyles only its own row,
                // and then submitSelection rebuilds and posts the whole answer. Types "2" and "3"
                // share these handlers and differ only inside submitSelection.
                layoutA.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // Flag 0 means unpicked, so the first click picks the row and the second
                        // clears it. Clicking A twice returns aSelected to 0 and posts an answer
                        // without A's id.
                        if (aSelected == 0) {
                            imageA.setImageResource(R.drawable.ic_practice_test_normal_a1);
                            textA.setTextColor(getResources().getColor(R.color.colorPrim));
                            layoutA.setBackgroundResource(R.color.white3);
                            aSelected = 1;
                        } else {
                            layoutA.setBackgroundResource(R.color.white);
                            imageA.setImageResource(R.drawable.ic_practice_test_normal_a3);
                            textA.setTextColor(getResources().getColor(R.color.black_back));
                            aSelected = 0;
                        }
                        submitSelection();
                    }
                });
                // Same toggle on bSelected, and submitSelection reads options.get(1) only while
                // this flag is 1.
                layoutB.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        if (bSelected == 0) {
                            layoutB.setBackgroundResource(R.color.white3);
                            imageB.setImageResource(R.drawable.ic_practice_test_normal_b1);
                            textB.setTextColor(getResources().getColor(R.color.colorPrim));
                            bSelected = 1;
                        } else {
                            layoutB.setBackgroundResource(R.color.white);
                            imageB.setImageResource(R.drawable.ic_practice_test_normal_b3);
                            textB.setTextColor(getResources().getColor(R.color.black_back));
                            bSelected = 0;
                        }
                        submitSelection();
                    }
                });
                // Same toggle on cSelected, and submitSelection reads options.get(2) only while
                // this flag is 1.
                layoutC.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        if (cSelected == 0) {
                            layoutC.setBackgroundResource(R.color.white3);
                            imageC.setImageResource(R.drawable.ic_practice_test_normal_c1);
                            textC.setTextColor(getResources().getColor(R.color.colorPrim));
                            cSelected = 1;
                        } else {
                            layoutC.setBackgroundResource(R.color.white);
                            imageC.setImageResource(R.drawable.ic_practice_test_normal_c3);
                            textC.setTextColor(getResources().getColor(R.color.black_back));
                            cSelected = 0;
                        }
                        submitSelection();
                    }
                });

                // Same toggle on dSelected, backed by option index 3.
                layoutD.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        if (dSelected == 0) {
                            layoutD.setBackgroundResource(R.color.white3);
                            imageD.setImageResource(R.drawable.ic_practice_test_normal_d1);
                            textD.setTextColor(getResources().getColor(R.color.colorPrim));
                            dSelected = 1;
                        } else {
                            layoutD.setBackgroundResource(R.color.white);
                            imageD.setImageResource(R.drawable.ic_practice_test_normal_d3);
                            textD.setTextColor(getResources().getColor(R.color.black_back));
                            dSelected = 0;
                        }
                        submitSelection();
                    }
                });
                // Same toggle on eSelected, backed by option index 4.
                layoutE.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        if (eSelected == 0) {
                            layoutE.setBackgroundResource(R.color.white3);
                            imageE.setImageResource(R.drawable.ic_practice_test_normal_e1);
                            textE.setTextColor(getResources().getColor(R.color.colorPrim));
                            eSelected = 1;
                        } else {
                            layoutE.setBackgroundResource(R.color.white);
                            imageE.setImageResource(R.drawable.ic_practice_test_normal_e3);
                            textE.setTextColor(getResources().getColor(R.color.black_back));
                            eSelected = 0;
                        }
                        submitSelection();
                    }
                });
                // Same toggle on fSelected, backed by option index 5.
                layoutF.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        if (fSelected == 0) {
                            layoutF.setBackgroundResource(R.color.white3);
                            imageF.setImageResource(R.drawable.ic_practice_test_normal_f1);
                            textF.setTextColor(getResources().getColor(R.color.colorPrim));
                            fSelected = 1;
                        } else {
                            layoutF.setBackgroundResource(R.color.white);
                            imageF.setImageResource(R.drawable.ic_practice_test_normal_f3);
                            textF.setTextColor(getResources().getColor(R.color.black_back));
                            fSelected = 0;
                        }
                        submitSelection();
                    }
                });
            }
            //判断题,正确错误
            else if ("4".equals(homework.type)) {
                // Row A stores "1" and row B stores "0", the values the answered branch reads
                // back. Each click highlights its own row and resets only the other one, since
                // rows C to F are hidden for this type.
                layoutA.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        layoutA.setBackgroundResource(R.color.white3);
                        imageA.setImageResource(R.drawable.ic_practice_test_normal_a1);
                        textA.setTextColor(getResources().getColor(R.color.colorPrim));
                        layoutB.setBackgroundResource(R.color.white);
                        imageB.setImageResource(R.drawable.ic_practice_test_normal_b3);
                        textB.setTextColor(getResources().getColor(R.color.black_back));
                        homework.setIsSelect("0");

                        // For example, answer "0" with a click on A gives u_answer "1" and
                        // isCorrect "0".
                        homework.u_answer = "1";

                        if ("1".equals(homework.answer)) { //正确
                            isCorrect = "1";
                        } else {
                            isCorrect = "0";
                        }

                        SaveQuestionInfo saveAnswer = new SaveQuestionInfo();
                        saveAnswer.setAnswer("1");

                        saveAnswer.setItem_id(homework.id);
                        saveAnswer.setStatus("1");
                        saveAnswer.setUser_id(App.getUid());
                        saveAnswer.setIs_correct(isCorrect);
                        saveAnswer.setSubject_id(homework.subject_Id);
                        saveAnswer.setType(type);
                        for (int i = 0; i < answerEvent.questions.size(); i++) {
                            if (answerEvent.questions.get(i).getItem_id().equals(homework.id)) {
                                answerEvent.questions.remove(i);
                            }
                        }
                        answerEvent.label = homework.id;
                        answerEvent.questions.add(saveAnswer);
                        answerEvent.hasData = true;
                        answerEvent.hasMore = true;
                        org.greenrobot.eventbus.EventBus.getDefault().post(answerEvent);
                    }
                });
                // Mirror of row A, storing "0" and comparing it with answer in the same exact way.
                layoutB.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        layoutA.setBackgroundResource(R.color.white);
                        imageA.setImageResource(R.drawable.ic_practice_test_normal_a3);
                        textA.setTextColor(getResources().getColor(R.color.black_back));
                        layoutB.setBackgroundResource(R.color.white3);
                        imageB.setImageResource(R.drawable.ic_practice_test_normal_b1);
                        textB.setTextColor(getResources().getColor(R.color.colorPrim));
                        homework.setIsSelect("0");

                        // The stored value is the fixed code, not an option id, so this path never
                        // reads homework.options.
                        homework.u_answer = "0";

                        if ("0".equals(homework.answer)) { //正确
                            isCorrect = "1";
                        } else {
                            isCorrect = "0";
                        }

                        SaveQuestionInfo saveAnswer = new SaveQuestionInfo();
                        saveAnswer.setAnswer("0");

                        saveAnswer.setItem_id(homework.id);
                        saveAnswer.setStatus("1");
                        saveAnswer.setUser_id(App.getUid());
                        saveAnswer.setIs_correct(isCorrect);
                        saveAnswer.setSubject_id(homework.subject_Id);
                        saveAnswer.setType(type);
                        for (int i = 0; i < answerEvent.questions.size(); i++) {
                            if (answerEvent.questions.get(i).getItem_id().equals(homework.id)) {
                                answerEvent.questions.remove(i);
                            }
                        }
                        answerEvent.label = homework.id;
                        answerEvent.questions.add(saveAnswer);
                        answerEvent.hasData = true;
                        answerEvent.hasMore = true;
                        org.greenrobot.eventbus.EventBus.getDefault().post(answerEvent);
                    }
                });
            }
        }


        // Returns the cached tree, whether it was inflated on this call or an earlier one.
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters to match the registration in onCreateView, so handMapEvent stops running
        // once the pager's view is torn down. rootView is kept, so the next onCreateView reuses it
        // and registers again.
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    // Rebuilds the multi-choice answer from the six flags and posts it. Picked ids are joined in
    // row order A to F, so click order does not matter: picking C and then A, with ids 7 and 9 on
    // rows A and C, gives "7,9". That string is compared with answer using equals, so an answer
    // listing the same ids in another order counts as wrong.
    public void submitSelection() {
        String answer = "";
        String u_answer = "";
        // options.get(k) is read only while flag k is 1, so a set flag needs option k to exist.
        if (aSelected == 1) {
            answer += "A";
            u_answer += homework.options.get(0).id + ",";
        }
        if (bSelected == 1) {
            answer += "B";
            u_answer += homework.options.get(1).id + ",";
        }
        if (cSelected == 1) {
            answer += "C";
            u_answer += homework.options.get(2).id + ",";
        }
        if (dSelected == 1) {
            answer += "D";
            u_answer += homework.options.get(3).id + ",";
        }
        if (eSelected == 1) {
            answer += "E";
            u_answer += homework.options.get(4).id + ",";
        }
        if (fSelected == 1) {
            answer += "F";
            u_answer += homework.options.get(5).id + ",";
        }
        // Type "3" is marked and sets hasData even when nothing is picked, while type "2" needs at
        // least one flag set. Clearing the only pick on type "2" therefore leaves isSelect and
        // hasData as they were, but the record is still posted, and no path in this class sets
        // hasData back to false.
        if ("3".equals(homework.type)) {
            homework.setIsSelect("0");
            answerEvent.hasData = true;
        } else if ((aSelected + bSelected + cSelected + dSelected + eSelected + fSelected) >= 1) { //至少选了一个
            homework.setIsSelect("0");
            answerEvent.hasData = true;
        }

        // With picks on A and C and ids 7 and 9, u_answer is "7,9," before this step and "7,9"
        // after it; with no picks it stays empty.
        if (u_answer.endsWith(",")) {
            u_answer = u_answer.substring(0, u_answer.length() - 1);
        }
        // The comparison is exact, so "7,9" matches only an answer written the same way, with the
        // same order, commas and spacing.
        if (homework.answer.equals(u_answer)) { //正确
            isCorrect = "1";
        } else {
            isCorrect = "0";
        }

        // Written back so a rebuilt view sees the current picks; any non-empty value sends it down
        // the answered branch.
        homework.u_answer = u_answer;

        SaveQuestionInfo saveAnswer = new SaveQuestionInfo();
        saveAnswer.setAnswer(u_answer);

        saveAnswer.setItem_id(homework.id);
        saveAnswer.setStatus("1");
        saveAnswer.setUser_id(App.getUid());
        saveAnswer.setIs_correct(isCorrect);
        saveAnswer.setSubject_id(homework.subject_Id);
        saveAnswer.setType(type);
        // Replaces rather than adds to any queued record for this question, as the single-choice
        // and true/false paths do.
        for (int i = 0; i < answerEvent.questions.size(); i++) {
            if (answerEvent.questions.get(i).getItem_id().equals(homework.id)) {
                answerEvent.questions.remove(i);
            }
        }
        // hasMore is not touched here, and a record is posted on every toggle, including one that
        // clears the last pick.
        answerEvent.label = homework.id;
        answerEvent.questions.add(saveAnswer);
        // Posting on the main thread delivers the event at once to main-thread subscribers, this
        // fragment's handMapEvent among them.
        org.greenrobot.eventbus.EventBus.getDefault().post(answerEvent);
    }
}
