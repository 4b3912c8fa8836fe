/*
 * Shows one chapter-homework question and grades taps on its answer rows in place. A caller builds
 * it with the question and a zero-based index. The question and a one-based position go into the
 * fragment arguments, so an instance the system rebuilds reads them back in onCreateView.
 * onCreateView fills the title and up to six option rows, A to F, then attaches click handlers
 * chosen by question.type: single choice, multiple or indefinite choice, true/false, or a details
 * button for question-and-answer items. Each handler colors the tapped and correct rows, fills the
 * analysis panel with correct and chosen letters, and locks the question in answeredMap. Grading
 * state lives in instance fields shared by all handlers, so once a question is locked no handler
 * grades it again.
 */
package com.drarovik.main.question2;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.RichText;

import java.util.HashMap;
import java.util.Map;

/**
 * Lint's ValidFragment check is suppressed because the class has a constructor with arguments. The
 * system recreates fragments only through the public no-argument constructor, so everything the
 * second constructor sets must also be recoverable from the arguments bundle. NewApi is suppressed
 * as well, so API-level checks on calls here are not reported.
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class ChapterQuestionFragment extends Fragment {
    // Inflated once and kept. A later onCreateView on the same instance returns this same tree, so
    // row colors and the analysis panel set by earlier taps stay as they were, and the view
    // lookups return the same views.
    private View rootView;
    // One-based, with 0 meaning not yet set; that value is what makes onCreateView read it from
    // the arguments. It is also the key used by every read and write of the three maps below.
    private int position;//题目位置
    // Receives "(type label)" + position + "." + question content on every onCreateView call.
    private RichText titleText;//题目内容

    //选项控件
    private LinearLayout optionLayoutA, optionLayoutB, optionLayoutC, optionLayoutD, optionLayoutE, optionLayoutF;//答案项布局
    // Marker image per row. Handlers swap its drawable: the letter's "2" variant on rows holding a
    // correct option, the "1" variant on a row the user tapped wrongly.
    private ImageView optionImageA, optionImageB, optionImageC, optionImageD, optionImageE, optionImageF;//项ABCD图
    // Option text per row. It is filled from question.options by index, or fixed to 正确 and 错误 for
    // true/false questions. Handlers change the text color of every row they mark.
    private RichText optionTextA, optionTextB, optionTextC, optionTextD, optionTextE, optionTextF;//A-F答案项内容

    // Placeholder so a fragment built with the no-argument constructor still has a non-null
    // question object until onCreateView reads the arguments back.
    private ChapterHomeworkResult.Children question = new ChapterHomeworkResult.Children();
    // The framework calls this when it recreates the fragment. position keeps its default 0, which
    // is the signal onCreateView uses to restore position and question from the arguments.
    public ChapterQuestionFragment(){
    }
    // The question passed here replaces the empty default built in the field initializer, and goes
    // into the arguments with the position, for a fragment the system rebuilds through the
    // no-argument constructor.
    public ChapterQuestionFragment(int index, ChapterHomeworkResult.Children practiceQuestion){
        // Stored one-based: it is the number in the title (index = 0 shows "1.") and the key for the
        // three maps below.
        this.position = index + 1;
        this.question = practiceQuestion;
        // A new Bundle per instance carries both values. A fragment recreated by the system gets
        // this bundle back, which is how onCreateView recovers them.
        Bundle args = new Bundle();
        // Stores the value that is already one-based, so the restore path needs no +1: index 4 is
        // stored and restored as 5.
        args.putInt("position", position);
        // putSerializable only accepts a Serializable, so ChapterHomeworkResult.Children must
        // implement it for this line to compile.
        args.putSerializable("question", question);
        // Set in the constructor so the arguments are in place before any transaction adds the
        // fragment; the support library refuses new arguments on a fragment that is already
        // active.
        setArguments(args);
    }
    // Outcome of the latest graded tap: "1" after a correct one, "0" after a wrong one. It starts
    // at "1", so it also reads "1" before any tap.
    String lastResultFlag = "1";
    // Raised by one on each wrong graded tap. Every wrong path also locks the question in
    // answeredMap, so it reaches at most 1 per instance.
    int wrongCount = 0;
    int spareCounterC = 0;
    int spareCounterD = 0;
    int spareCounterE = 0;
    int spareCounterF = 0;
    int spareCounterG = 0;
    int spareCounterH = 0;
    // Multiple-choice only: the number of correct rows tapped. A row already tapped is not graded
    // again.
    int correctCount = 0;
    // Letters of the rows holding correct options, as shown in the analysis panel, e.g. "B" or
    // "A,C". Loops build it with a trailing comma that the handlers trim before display.
    // Multiple-choice taps clear it first.
    String correctLetters = "";
    // Letters the user tapped, shown as their answer. Single-choice and true/false handlers set
    // one letter. Multiple choice appends "X," per tapped row and trims the last comma only when
    // the question locks.
    String answerLetters = "";

    // Holds true under position once a question is locked. Single-choice and true/false handlers
    // lock on the first tap. Multiple choice locks on a wrong tap, or when all correct options are
    // tapped. Every row handler checks it before grading, so after locking no grading or
    // recoloring happens.
    private Map<Integer, Boolean> answeredMap = new HashMap<>();    // 用于记录已作答的题目
    // Set to true under position on every multiple-choice tap, including taps on an already locked
    // question or an already chosen row.
    private Map<Integer, Boolean> touchedMap = new HashMap<>();    // 用于记录多选题是否选择了一个选项
    // Only the multiple-choice wrong path writes this map, and it always stores "0" under
    // position.
    private Map<Integer, String> resultMap = new HashMap<>();    // 用于记录做题的最后结果

    // 单选、多选解析控件：
    private LinearLayout analysisLayout;
    // Receives question.analysis when a question is revealed, or when the question-and-answer
    // button is pressed.
    private RichText analysisText;
    // Shown and given a listener only for type "5"; other types leave it as the layout defines it.
    private Button detailsButton;
    // Shows correctLetters after grading, or question.answer unchanged for type "5".
    private RichText answerText;
    // Shows answerLetters, the letters the user picked; the type "5" button never sets it.
    private TextView userAnswerText;

    // Builds the question's display each time the fragment needs a view. It restores the arguments
    // if needed, finds or creates the layout, writes the title and option texts, then picks one
    // handler set by question.type. On a cached rootView, handlers registered earlier are
    // replaced, since setOnClickListener keeps only the last listener.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // position is still 0 only after the no-argument constructor ran, i.e. when the system
        // rebuilt the fragment. Example: built with index 2, stored as 3. After recreation
        // position is 0, so 3 and the question come back from the bundle. A fragment built with
        // the second constructor skips this block.
        if (position == 0 && getArguments() != null) {
            position = getArguments().getInt("position");
            question = (ChapterHomeworkResult.Children) getArguments().getSerializable("question");
        }
        // Inflating only when rootView is null keeps one view tree per instance, along with
        // whatever colors earlier taps gave its rows.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.layout_quuestio_topic_type, null);
        }
        // Looked up again on each call; with the cached tree this returns the same view.
        titleText = (RichText) rootView.findViewById(R.id.tv_name);
        //题目类型
        String typeName = "";
        // Maps the type code to the label shown in the title: "1" single choice, "2" multiple
        // choice, "3" indefinite choice, "4" true/false, "5" question and answer, "6" shared stem,
        // "7" shared answer. Any other code, or a null type, leaves the label empty, so the title
        // starts with "()".
        if ("1".equals(question.type)) {
            typeName = "单项选择题";
        } else if ("2".equals(question.type)) {
            typeName = "多项选择题";
        } else if ("3".equals(question.type)) {
            typeName = "不定向选择题";
        } else if ("4".equals(question.type)) {
            typeName = "判断题";
        } else if ("5".equals(question.type)) {
            typeName = "问答题";
        } else if ("6".equals(question.type)) {
            typeName = "共享题干";
        } else if ("7".equals(question.type)) {
            typeName = "共享答案";
        }
        // Example: type "2", position 3 and content "X" give "(多项选择题)3.X".
        titleText.setRichText("(" + typeName + ")" + position + "." + question.content);
        // Logs the title as read back from the view after it was set.
        LogUtil.log("解析共享题干..." + titleText.getText().toString());

        // Six fixed rows, A to F, matched to option indices 0 to 5. No row exists for a seventh
        // option.
        optionLayoutA = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_a);
        optionLayoutB = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_b);
        optionLayoutC = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_c);
        optionLayoutD = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_d);
        optionLayoutE = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_e);
        optionLayoutF = (LinearLayout) rootView.findViewById(R.id.activity_prepare_test_layout_f);

        // The drawables set on these are letter-specific (…_a2, …_b1 and so on), so each handler
        // must target the image of its own row.
        optionImageA = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_a);
        optionImageB = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_b);
        optionImageC = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_c);
        optionImageD = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_d);
        optionImageE = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_e);
        optionImageF = (ImageView) rootView.findViewById(R.id.vote_submit_select_image_f);

        // Text views that receive the option contents below and the color changes from the
        // handlers.
        optionTextA = (RichText) rootView.findViewById(R.id.vote_submit_select_text_a);
        optionTextB = (RichText) rootView.findViewById(R.id.vote_submit_select_text_b);
        optionTextC = (RichText) rootView.findViewById(R.id.vote_submit_select_text_c);
        optionTextD = (RichText) rootView.findViewById(R.id.vote_submit_select_text_d);
        optionTextE = (RichText) rootView.findViewById(R.id.vote_submit_select_text_e);
        optionTextF = (RichText) rootView.findViewById(R.id.vote_submit_select_text_f);
        //解析
        analysisLayout = (LinearLayout) rootView.findViewById(R.id.ll_analysis);
        // Looked up for every type but given a listener only for type "5".
        detailsButton = (Button) rootView.findViewById(R.id.btn_check_details);

        // Filled only after grading or by the type "5" button, so until then they keep the
        // layout's defaults.
        answerText = (RichText) rootView.findViewById(R.id.tv_answer);
        userAnswerText = (TextView) rootView.findViewById(R.id.tv_answer_you);
        analysisText = (RichText) rootView.findViewById(R.id.tv_analysis);
        // For each option present, this makes its row visible and fills its text. Rows past the
        // option count are not touched here, and options past the sixth are skipped. Example:
        // three options show rows A to C. A null or empty list shows no rows from this loop.
        if (question.options != null && question.options.size() > 0) {
            for (int i = 0; i < question.options.size(); i++) {
                // The if-chain ties each index to a row: 0 to A through 5 to F. The content is
                // passed to setRichText unchanged.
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
        // Runs after the option loop and overrides it. True/false questions always show exactly
        // rows A and B, with the fixed texts 正确 and 错误, and hide C to F, whatever options the
        // question carries. The handlers below grade A against answer "1" and B against answer
        // "0".
        if ("4".equals(question.type)) {//判断题
            optionLayoutA.setVisibility(View.VISIBLE);
            optionTextA.setText("正确");
            optionLayoutB.setVisibility(View.VISIBLE);
            optionTextB.setText("错误");
            optionLayoutC.setVisibility(View.GONE);
            optionLayoutD.setVisibility(View.GONE);
            optionLayoutE.setVisibility(View.GONE);
            optionLayoutF.setVisibility(View.GONE);
        }
        // Question-and-answer items have no rows to grade. The button only reveals the stored
        // answer and analysis, and leaves answeredMap, the counters and the letters unchanged.
        if("5".equals(question.type)){
            detailsButton.setVisibility(View.VISIBLE);
            // Pressing it again only sets the same texts again; nothing hides the panel
            // afterwards.
            detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analysisLayout.setVisibility(View.VISIBLE);
                    analysisText.setRichText(question.analysis);
                    answerText.setRichText(question.answer);
                }
            });
        }
        // Forces the text views of rows A to E visible for every type; whether the user sees a row
        // still depends on the row layout's visibility set above.
        optionTextA.setVisibility(View.VISIBLE);
        optionTextB.setVisibility(View.VISIBLE);
        optionTextC.setVisibility(View.VISIBLE);
        optionTextD.setVisibility(View.VISIBLE);
        optionTextE.setVisibility(View.VISIBLE);

        // Single choice: each row's handler compares question.answer with that row's option id
        // using equals. The answer must therefore hold exactly one id and must not be null. The
        // handler for row n reads options.get(n), so it needs at least n+1 options.
        if (("1").equals(question.type)) {//单选题
            // Row A handler. Rows B to F repeat the same steps with their own option index, letter
            // and marker drawables.
            optionLayoutA.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // The guard makes grading happen once. The first tap on any row locks the
                    // question before anything else, so any later tap on this or another row does
                    // nothing here.
                    if (!answeredMap.containsKey(position)) {

                        answeredMap.put(position, true);// 只要点击选项视为已做过此题
                        // 展示解析
                        analysisLayout.setVisibility(View.VISIBLE);
                        // Analysis is shown whether the tap was right or wrong.
                        analysisText.setRichText(question.analysis);

                        // 展示自己答案选项
                        if (question.answer.equals(question.options.get(0).id)) {//正确
                            // Correct tap: only row A is marked, with the "2" marker that flags a
                            // correct option, and both letter fields become "A".
                            optionLayoutA.setBackgroundResource(R.color.white3);
                            optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                            optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                            // Assigned rather than appended: a single-choice question has one
                            // correct letter, and on this path it is the tapped row.
                            correctLetters = "A";
                            answerLetters = "A";
                            lastResultFlag = "1";
                            // The same call runs again after the branches, so it happens on both
                            // paths.
                            question.setIsSelect("0");
                        } else {//错误
                            // Wrong tap: the tapped row gets the "1" marker, then the loop finds
                            // and marks the row whose option id equals the answer.
                            lastResultFlag = "0";
                            // Cannot run twice per instance, because the guard above already
                            // locked the question.
                            wrongCount++;
                            answerLetters = "A";
                            optionLayoutA.setBackgroundResource(R.color.white3);
                            optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a1);
                            optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                            // Walks all options and marks each one whose id equals
                            // question.answer, appending its letter and a comma. Example: an
                            // answer equal to options[2].id gives "C," here. If no option matches,
                            // correctLetters stays empty and no correct row is marked.
                            for (int i = 0; i < question.options.size(); i++) {
                                if (i == 0) {
                                    // On this path index 0 cannot match, since row A's id was just
                                    // found unequal to the answer.
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutA.setBackgroundResource(R.color.white3);
                                        optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                        optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "A" + ",";
                                    }
                                } else if (i == 1) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutB.setBackgroundResource(R.color.white3);
                                        optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                        optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "B" + ",";
                                    }
                                } else if (i == 2) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutC.setBackgroundResource(R.color.white3);
                                        optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                        optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "C" + ",";
                                    }
                                } else if (i == 3) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutD.setBackgroundResource(R.color.white3);
                                        optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                        optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "D" + ",";
                                    }
                                } else if (i == 4) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutE.setBackgroundResource(R.color.white3);
                                        optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                        optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "E" + ",";
                                    }
                                } else if (i == 5) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutF.setBackgroundResource(R.color.white3);
                                        optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                        optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "F" + ",";
                                    }
                                }
                            }
                        }
                        // Drops the single trailing comma left by the loop, so "C," becomes "C".
                        // On the correct path the value is a bare letter and this does nothing.
                        if (correctLetters.endsWith(",")) {
                            correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                        }
                        // Correct letter first, then the user's letter: with answer C and a tap on
                        // A, the panel shows C and A.
                        answerText.setRichText(correctLetters);
                        userAnswerText.setText(answerLetters);
                        // Runs on both paths, after the panel texts are set.
                        question.setIsSelect("0");
                    }
                }
            });

            // Row B handler. It shares correctLetters, answerLetters and the lock with the other
            // rows, so whichever row is tapped first decides the outcome.
            optionLayoutB.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (!answeredMap.containsKey(position)) {

                        answeredMap.put(position, true);// 只要点击选项视为已做过此题
                        // 展示解析
                        analysisLayout.setVisibility(View.VISIBLE);
                        analysisText.setRichText(question.analysis);

                        // 展示自己答案选项
                        if (question.answer.equals(question.options.get(1).id)) {
                            // Correct when question.answer equals options[1].id; the tapped row B
                            // is then the only row marked.
                            optionLayoutB.setBackgroundResource(R.color.white3);
                            optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                            optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                            // Both fields get the bare letter "B", so the later trim has no comma
                            // to remove.
                            correctLetters = "B";
                            answerLetters = "B";
                            lastResultFlag = "1";
                            question.setIsSelect("0");
                        } else {//错误
                            lastResultFlag = "0";
                            wrongCount++;
                            answerLetters = "B";
                            optionLayoutB.setBackgroundResource(R.color.white3);
                            optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b1);
                            optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                            // Scan for the correct row after a wrong tap on B; the i == 1 case
                            // cannot match on this path. Example: an answer equal to options[3].id
                            // yields "D," and then "D" after the trim.
                            for (int i = 0; i < question.options.size(); i++) {
                                if (i == 0) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutA.setBackgroundResource(R.color.white3);
                                        optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                        optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "A" + ",";
                                    }
                                } else if (i == 1) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutB.setBackgroundResource(R.color.white3);
                                        optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                        optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "B" + ",";
                                    }
                                } else if (i == 2) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutC.setBackgroundResource(R.color.white3);
                                        optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                        optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "C" + ",";
                                    }
                                } else if (i == 3) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutD.setBackgroundResource(R.color.white3);
                                        optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                        optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "D" + ",";
                                    }
                                } else if (i == 4) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutE.setBackgroundResource(R.color.white3);
                                        optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                        optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "E" + ",";
                                    }
                                } else if (i == 5) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutF.setBackgroundResource(R.color.white3);
                                        optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                        optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "F" + ",";
                                    }
                                }
                            }
                        }
                        // Same trim as every single-choice row; the result goes to the answer
                        // text, with "B" as the user's letter.
                        if (correctLetters.endsWith(",")) {
                            correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                        }
                        answerText.setRichText(correctLetters);
                        userAnswerText.setText(answerLetters);
                        question.setIsSelect("0");
                    }
                }
            });

            // Row C handler. Reading options.get(2) needs at least three options, which holds
            // whenever the option loop made row C visible.
            optionLayoutC.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (!answeredMap.containsKey(position)) {

                        answeredMap.put(position, true);// 只要点击选项视为已做过此题
                        // 展示解析
                        analysisLayout.setVisibility(View.VISIBLE);
                        analysisText.setRichText(question.analysis);

                        // 展示自己答案选项
                        if (question.answer.equals(question.options.get(2).id)) {
                            // Correct path for C: only row C is marked, and both letter fields are
                            // set to "C".
                            optionLayoutC.setBackgroundResource(R.color.white3);
                            optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                            optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                            correctLetters = "C";
                            answerLetters = "C";
                            lastResultFlag = "1";
                            question.setIsSelect("0");
                        } else {//错误
                            lastResultFlag = "0";
                            wrongCount++;
                            answerLetters = "C";
                            optionLayoutC.setBackgroundResource(R.color.white3);
                            optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c1);
                            optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                            // Wrong tap on C: C gets its "1" marker, then the scan marks the real
                            // answer row. Example: an answer equal to options[0].id gives
                            // correctLetters "A" and answerLetters "C".
                            for (int i = 0; i < question.options.size(); i++) {
                                if (i == 0) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutA.setBackgroundResource(R.color.white3);
                                        optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                        optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "A" + ",";
                                    }
                                } else if (i == 1) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutB.setBackgroundResource(R.color.white3);
                                        optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                        optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "B" + ",";
                                    }
                                } else if (i == 2) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutC.setBackgroundResource(R.color.white3);
                                        optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                        optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "C" + ",";
                                    }
                                } else if (i == 3) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutD.setBackgroundResource(R.color.white3);
                                        optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                        optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "D" + ",";
                                    }
                                } else if (i == 4) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutE.setBackgroundResource(R.color.white3);
                                        optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                        optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "E" + ",";
                                    }
                                } else if (i == 5) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutF.setBackgroundResource(R.color.white3);
                                        optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                        optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "F" + ",";
                                    }
                                }
                            }
                        }
                        // Same trim as the other rows: a one-letter result such as "A," becomes
                        // "A".
                        if (correctLetters.endsWith(",")) {
                            correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                        }
                        answerText.setRichText(correctLetters);
                        userAnswerText.setText(answerLetters);
                        question.setIsSelect("0");
                    }
                }
            });

            // Row D handler; it reads options.get(3), so it needs a question with at least four
            // options.
            optionLayoutD.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (!answeredMap.containsKey(position)) {

                        answeredMap.put(position, true);// 只要点击选项视为已做过此题
                        // 展示解析
                        analysisLayout.setVisibility(View.VISIBLE);
                        analysisText.setRichText(question.analysis);

                        // 展示自己答案选项
                        if (question.answer.equals(question.options.get(3).id)) {
                            // Correct when the answer equals options[3].id; D becomes both the
                            // correct and the chosen letter.
                            optionLayoutD.setBackgroundResource(R.color.white3);
                            optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                            optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                            correctLetters = "D";
                            answerLetters = "D";
                            lastResultFlag = "1";
                            question.setIsSelect("0");
                        } else {//错误
                            lastResultFlag = "0";
                            wrongCount++;
                            answerLetters = "D";
                            optionLayoutD.setBackgroundResource(R.color.white3);
                            optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d1);
                            optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                            // Wrong tap on D: the scan marks whichever row's id equals the answer.
                            // For example, options[1] gives "B" as the correct letter.
                            for (int i = 0; i < question.options.size(); i++) {
                                if (i == 0) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutA.setBackgroundResource(R.color.white3);
                                        optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                        optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "A" + ",";
                                    }
                                } else if (i == 1) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutB.setBackgroundResource(R.color.white3);
                                        optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                        optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "B" + ",";
                                    }
                                } else if (i == 2) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutC.setBackgroundResource(R.color.white3);
                                        optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                        optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "C" + ",";
                                    }
                                } else if (i == 3) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutD.setBackgroundResource(R.color.white3);
                                        optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                        optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "D" + ",";
                                    }
                                } else if (i == 4) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutE.setBackgroundResource(R.color.white3);
                                        optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                        optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "E" + ",";
                                    }
                                } else if (i == 5) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutF.setBackgroundResource(R.color.white3);
                                        optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                        optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "F" + ",";
                                    }
                                }
                            }
                        }
                        // Leaves one bare letter for the answer text, as for rows A to C.
                        if (correctLetters.endsWith(",")) {
                            correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                        }
                        answerText.setRichText(correctLetters);
                        userAnswerText.setText(answerLetters);
                        question.setIsSelect("0");
                    }
                }
            });

            // Row E handler; it reads options.get(4), so it needs at least five options.
            optionLayoutE.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (!answeredMap.containsKey(position)) {

                        answeredMap.put(position, true);// 只要点击选项视为已做过此题
                        // 展示解析
                        analysisLayout.setVisibility(View.VISIBLE);
                        analysisText.setRichText(question.analysis);

                        // 展示自己答案选项
                        if (question.answer.equals(question.options.get(4).id)) {
                            // Correct tap on E: only E is marked, and both letter fields are set
                            // to "E".
                            optionLayoutE.setBackgroundResource(R.color.white3);
                            optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                            optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                            correctLetters = "E";
                            answerLetters = "E";
                            lastResultFlag = "1";
                            question.setIsSelect("0");
                        } else {//错误
                            lastResultFlag = "0";
                            wrongCount++;
                            answerLetters = "E";
                            optionLayoutE.setBackgroundResource(R.color.white3);
                            optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e1);
                            optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));

                            // Wrong tap on E: the scan can mark any of rows A to F except E
                            // itself.
                            for (int i = 0; i < question.options.size(); i++) {
                                if (i == 0) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutA.setBackgroundResource(R.color.white3);
                                        optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                        optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "A" + ",";
                                    }
                                } else if (i == 1) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutB.setBackgroundResource(R.color.white3);
                                        optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                        optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "B" + ",";
                                    }
                                } else if (i == 2) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutC.setBackgroundResource(R.color.white3);
                                        optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                        optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "C" + ",";
                                    }
                                } else if (i == 3) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutD.setBackgroundResource(R.color.white3);
                                        optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                        optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "D" + ",";
                                    }
                                } else if (i == 4) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutE.setBackgroundResource(R.color.white3);
                                        optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                        optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "E" + ",";
                                    }
                                } else if (i == 5) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutF.setBackgroundResource(R.color.white3);
                                        optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                        optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "F" + ",";
                                    }
                                }
                            }
                        }
                        // Trims the scan's trailing comma before display.
                        if (correctLetters.endsWith(",")) {
                            correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                        }
                        answerText.setRichText(correctLetters);
                        userAnswerText.setText(answerLetters);
                        question.setIsSelect("0");
                    }
                }
            });

            // Row F handler, the last of the six; it reads options.get(5). An option at index 6 or
            // later has no row and can never be chosen.
            optionLayoutF.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (!answeredMap.containsKey(position)) {

                        answeredMap.put(position, true);// 只要点击选项视为已做过此题
                        // 展示解析
                        analysisLayout.setVisibility(View.VISIBLE);
                        analysisText.setRichText(question.analysis);

                        // 展示自己答案选项
                        if (question.answer.equals(question.options.get(5).id)) {
                            // Correct tap on F: only F is marked, and both letter fields are set
                            // to "F".
                            optionLayoutF.setBackgroundResource(R.color.white3);
                            optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                            optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                            correctLetters = "F";
                            answerLetters = "F";
                            lastResultFlag = "1";
                            question.setIsSelect("0");
                        } else {//错误
                            lastResultFlag = "0";
                            wrongCount++;
                            answerLetters = "F";
                            optionLayoutF.setBackgroundResource(R.color.white3);
                            optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f1);
                            optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));

                            // Wrong tap on F. Example: an answer equal to options[4].id marks row
                            // E and yields "E" after the trim.
                            for (int i = 0; i < question.options.size(); i++) {
                                if (i == 0) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutA.setBackgroundResource(R.color.white3);
                                        optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                        optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "A" + ",";
                                    }
                                } else if (i == 1) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutB.setBackgroundResource(R.color.white3);
                                        optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                        optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "B" + ",";
                                    }
                                } else if (i == 2) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutC.setBackgroundResource(R.color.white3);
                                        optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                        optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "C" + ",";
                                    }
                                } else if (i == 3) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutD.setBackgroundResource(R.color.white3);
                                        optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                        optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "D" + ",";
                                    }
                                } else if (i == 4) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutE.setBackgroundResource(R.color.white3);
                                        optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                        optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "E" + ",";
                                    }
                                } else if (i == 5) {
                                    if (question.answer.equals(question.options.get(i).id)) {
                                        optionLayoutF.setBackgroundResource(R.color.white3);
                                        optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                        optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "F" + ",";
                                    }
                                }
                            }
                        }
                        // Final trim for row F, matching the other single-choice handlers.
                        if (correctLetters.endsWith(",")) {
                            correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                        }
                        answerText.setRichText(correctLetters);
                        userAnswerText.setText(answerLetters);
                        question.setIsSelect("0");
                    }
                }
            });
        } else if (("2").equals(question.type) || ("3").equals(question.type)) {//多选题
            // Multiple and indefinite choice share these handlers. A tap on a correct row counts
            // toward correctCount and keeps the question open. A tap on a wrong row locks the
            // question at once and reveals everything. Membership is tested with
            // StringUtils2.containsId on the comma-separated answer rather than with equals. This
            // is the row A handler.
            optionLayoutA.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Cleared on every tap, even one the guard below then ignores. After a reveal,
                    // the panel keeps its letters while this field is empty again.
                    correctLetters = "";// 重置正确答案
                    // Written before the guard, so even ignored taps record it.
                    touchedMap.put(position, true);// 选择了一个选项时
                    // Two conditions: the question is not locked, and A has not been tapped
                    // before. The second condition works because answerLetters holds each tapped
                    // letter once, separated by commas, so contains("A") finds an earlier A tap.
                    if (!answeredMap.containsKey(position) && !answerLetters.contains("A")) {
                        // 点击答案项A
                        if (StringUtils2.containsId(question.answer, question.options.get(0).id)) {//正确
                            // Correct tap: row A is marked as correct at once, and the question
                            // stays open for further taps.
                            optionLayoutA.setBackgroundResource(R.color.white3);
                            optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                            optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                            // "1" after this correct tap; a later wrong tap on another row sets it
                            // to "0".
                            lastResultFlag = "1";
                            question.setIsSelect("0");
                            // Holds each tapped letter once: a row already in answerLetters is
                            // not graded again. Example: tapping A, then C gives "A,C,".
                            answerLetters = answerLetters + "A" + ",";
                            // correctCount grows only when the question's select flag reads "0",
                            // which the line above has just set, and when row A's id is in the
                            // answer, which the enclosing branch already checked.
                            if ("0".equals(question.getIsSelect())){
                                if(StringUtils2.containsId(question.answer, question.options.get(0).id)){
                                    correctCount++;
                                }
                            }
                            // The reveal comes once every correct option is tapped, e.g. 2 of 4
                            // options correct: after both, and then answeredMap locks the
                            // question.
                            if (correctCount == question.answer.split(",").length) {//多项选择题
                                // Logs the count of correct taps next to the option count.
                                LogUtil.log("asd==" + correctCount+"=="+question.options.size());
                                analysisLayout.setVisibility(View.VISIBLE);
                                // Locks the question so no more taps are graded, and the reveal
                                // below runs only once.
                                answeredMap.put(position, true);
                                // Marks every row whose option id is in the answer, including rows
                                // not yet tapped. It rebuilds correctLetters from the empty value
                                // set at the start of this tap, e.g. "A,C,".
                                for (int i = 0; i < question.options.size(); i++) {
                                    if (i == 0) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutA.setBackgroundResource(R.color.white3);
                                            optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                            optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "A" + ",";
                                        }
                                    } else if (i == 1) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutB.setBackgroundResource(R.color.white3);
                                            optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                            optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "B" + ",";
                                        }
                                    } else if (i == 2) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutC.setBackgroundResource(R.color.white3);
                                            optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                            optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "C" + ",";
                                        }
                                    } else if (i == 3) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutD.setBackgroundResource(R.color.white3);
                                            optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                            optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "D" + ",";
                                        }
                                    } else if (i == 4) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutE.setBackgroundResource(R.color.white3);
                                            optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                            optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "E" + ",";
                                        }
                                    } else if (i == 5) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutF.setBackgroundResource(R.color.white3);
                                            optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                            optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "F" + ",";
                                        }
                                    }
                                }
                                // 展示解析
                                if (correctLetters.endsWith(",")) {
                                    correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                                }
                                // answerLetters is trimmed only when the question locks, here or
                                // on the wrong path. Until then it keeps its trailing comma for
                                // the next append. Example: taps A then C give "A,C".
                                if (answerLetters.endsWith(",")) {
                                    answerLetters = answerLetters.substring(0, answerLetters.length() - 1);
                                }
                                // For multiple choice, the analysis appears only when the question
                                // locks, not after each correct tap.
                                analysisText.setRichText(question.analysis);

                                question.setIsSelect("0");
                                // On this path both strings name the same rows, but in different
                                // orders: correctLetters is in row order and answerLetters in tap
                                // order. Taps C then A show "A,C" against "C,A".
                                answerText.setRichText(correctLetters);
                                userAnswerText.setText(answerLetters);
                            }
                        } else {//错误
                            // Wrong tap on A: one wrong row ends the question at once, even if
                            // some correct rows were already tapped.
                            lastResultFlag = "0";
                            // Stores "0" under position; a correct reveal writes nothing to this
                            // map.
                            resultMap.put(position, lastResultFlag);
                            wrongCount++;
                            // Appends A to the letters already picked, so earlier correct taps
                            // show too: taps C (correct) then A (wrong) give "C,A" after the trim.
                            answerLetters = answerLetters + "A" + ",";
                            // Locks before the reveal, so later taps stop at the guard.
                            answeredMap.put(position, true);
                            optionLayoutA.setBackgroundResource(R.color.white3);
                            optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a1);
                            optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));

                            // 展示解析
                            analysisLayout.setVisibility(View.VISIBLE);
                            // Marks all correct rows, tapped or not, and builds correctLetters
                            // from empty. Row A keeps its "1" marker, because containsId is false
                            // for it on this path.
                            for (int i = 0; i < question.options.size(); i++) {
                                if (i == 0) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutA.setBackgroundResource(R.color.white3);
                                        optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                        optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "A" + ",";
                                    }
                                } else if (i == 1) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutB.setBackgroundResource(R.color.white3);
                                        optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                        optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "B" + ",";
                                    }
                                } else if (i == 2) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutC.setBackgroundResource(R.color.white3);
                                        optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                        optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "C" + ",";
                                    }
                                } else if (i == 3) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutD.setBackgroundResource(R.color.white3);
                                        optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                        optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "D" + ",";
                                    }
                                } else if (i == 4) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutE.setBackgroundResource(R.color.white3);
                                        optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                        optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "E" + ",";
                                    }
                                } else if (i == 5) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutF.setBackgroundResource(R.color.white3);
                                        optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                        optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "F" + ",";
                                    }
                                }
                            }
                            // 展示解析
                            if (correctLetters.endsWith(",")) {
                                correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                            }
                            // Trims both strings once for display; no later tap can append,
                            // because the question is now locked.
                            if (answerLetters.endsWith(",")) {
                                answerLetters = answerLetters.substring(0, answerLetters.length() - 1);
                            }
                            analysisText.setRichText(question.analysis);

                            question.setIsSelect("0");
                            // Example: answer ids at rows B and D and a first tap on A show "B,D"
                            // against "A".
                            answerText.setRichText(correctLetters);
                            userAnswerText.setText(answerLetters);
                        }
                    }
                }
            });

            // Row B handler for multiple choice. It follows row A's flow with options.get(1) and
            // the b-series markers.
            optionLayoutB.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    correctLetters = "";// 重置正确答案
                    touchedMap.put(position, true);// 选择了一个选项时
                    // Ignores a repeat tap on B and any tap after the lock. contains("B") is a
                    // plain substring check on the letter list.
                    if (!answeredMap.containsKey(position) && !answerLetters.contains("B")) {
                        // 点击答案项B
                        if (StringUtils2.containsId(question.answer, question.options.get(1).id)) {
                            optionLayoutB.setBackgroundResource(R.color.white3);
                            optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                            optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                            lastResultFlag = "1";
                            question.setIsSelect("0");
                            answerLetters = answerLetters + "B" + ",";
                            if ("0".equals(question.getIsSelect())){
                                if(StringUtils2.containsId(question.answer, question.options.get(1).id)){
                                    correctCount++;
                                }
                            }
                            // Reveal check after a correct tap on B. Example: answer ids at rows B
                            // and E, taps B then E: correctCount goes 1, then 2, and the second
                            // tap reveals.
                            if (correctCount == question.answer.split(",").length) {//多项选择题
                                LogUtil.log("asd==" + correctCount+"=="+question.options.size());
                                analysisLayout.setVisibility(View.VISIBLE);
                                answeredMap.put(position, true);
                                for (int i = 0; i < question.options.size(); i++) {
                                    if (i == 0) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutA.setBackgroundResource(R.color.white3);
                                            optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                            optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "A" + ",";
                                        }
                                    } else if (i == 1) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutB.setBackgroundResource(R.color.white3);
                                            optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                            optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "B" + ",";
                                        }
                                    } else if (i == 2) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutC.setBackgroundResource(R.color.white3);
                                            optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                            optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "C" + ",";
                                        }
                                    } else if (i == 3) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutD.setBackgroundResource(R.color.white3);
                                            optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                            optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "D" + ",";
                                        }
                                    } else if (i == 4) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutE.setBackgroundResource(R.color.white3);
                                            optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                            optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "E" + ",";
                                        }
                                    } else if (i == 5) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutF.setBackgroundResource(R.color.white3);
                                            optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                            optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "F" + ",";
                                        }
                                    }
                                }
                                // 展示解析
                                if (correctLetters.endsWith(",")) {
                                    correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                                }
                                if (answerLetters.endsWith(",")) {
                                    answerLetters = answerLetters.substring(0, answerLetters.length() - 1);
                                }
                                analysisText.setRichText(question.analysis);

                                question.setIsSelect("0");
                                answerText.setRichText(correctLetters);
                                userAnswerText.setText(answerLetters);
                            }
                        } else {//错误
                            // Wrong tap on B: records "0", raises wrongCount, locks the question
                            // and reveals all correct rows.
                            lastResultFlag = "0";
                            resultMap.put(position, lastResultFlag);
                            wrongCount++;
                            answerLetters = answerLetters + "B" + ",";
                            answeredMap.put(position, true);
                            optionLayoutB.setBackgroundResource(R.color.white3);
                            optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b1);
                            optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));

                            // 展示解析
                            analysisLayout.setVisibility(View.VISIBLE);
                            // Scan for all correct rows. Example: answer ids at rows A and C plus
                            // a wrong first tap on B show "A,C" against "B".
                            for (int i = 0; i < question.options.size(); i++) {
                                if (i == 0) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutA.setBackgroundResource(R.color.white3);
                                        optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                        optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "A" + ",";
                                    }
                                } else if (i == 1) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutB.setBackgroundResource(R.color.white3);
                                        optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                        optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "B" + ",";
                                    }
                                } else if (i == 2) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutC.setBackgroundResource(R.color.white3);
                                        optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                        optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "C" + ",";
                                    }
                                } else if (i == 3) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutD.setBackgroundResource(R.color.white3);
                                        optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                        optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "D" + ",";
                                    }
                                } else if (i == 4) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutE.setBackgroundResource(R.color.white3);
                                        optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                        optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "E" + ",";
                                    }
                                } else if (i == 5) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutF.setBackgroundResource(R.color.white3);
                                        optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                        optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "F" + ",";
                                    }
                                }
                            }
                            // 展示解析
                            if (correctLetters.endsWith(",")) {
                                correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                            }
                            if (answerLetters.endsWith(",")) {
                                answerLetters = answerLetters.substring(0, answerLetters.length() - 1);
                            }
                            analysisText.setRichText(question.analysis);

                            question.setIsSelect("0");
                            answerText.setRichText(correctLetters);
                            userAnswerText.setText(answerLetters);
                        }
                    }
                }
            });

            // Row C handler; it reads options.get(2), so it needs at least three options.
            optionLayoutC.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    correctLetters = "";// 重置正确答案
                    touchedMap.put(position, true);// 选择了一个选项时
                    // C's guard: with answerLetters "A,C,", a second tap on C stops here.
                    if (!answeredMap.containsKey(position) && !answerLetters.contains("C")) {
                        // 点击答案项C
                        if (StringUtils2.containsId(question.answer, question.options.get(2).id)) {
                            optionLayoutC.setBackgroundResource(R.color.white3);
                            optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                            optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                            lastResultFlag = "1";
                            question.setIsSelect("0");
                            answerLetters = answerLetters + "C" + ",";
                            if ("0".equals(question.getIsSelect())){
                                if(StringUtils2.containsId(question.answer, question.options.get(2).id)){
                                    correctCount++;
                                }
                            }
                            // Example: answer ids at rows A, C and D; taps A, D, then C.
                            // correctCount goes 1, 2, 3, and the tap on C reveals, showing "A,C,D"
                            // against "A,D,C".
                            if (correctCount == question.answer.split(",").length) {//多项选择题
                                LogUtil.log("asd==" + correctCount+"=="+question.options.size());
                                analysisLayout.setVisibility(View.VISIBLE);
                                answeredMap.put(position, true);
                                for (int i = 0; i < question.options.size(); i++) {
                                    if (i == 0) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutA.setBackgroundResource(R.color.white3);
                                            optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                            optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "A" + ",";
                                        }
                                    } else if (i == 1) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutB.setBackgroundResource(R.color.white3);
                                            optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                            optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "B" + ",";
                                        }
                                    } else if (i == 2) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutC.setBackgroundResource(R.color.white3);
                                            optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                            optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "C" + ",";
                                        }
                                    } else if (i == 3) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutD.setBackgroundResource(R.color.white3);
                                            optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                            optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "D" + ",";
                                        }
                                    } else if (i == 4) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutE.setBackgroundResource(R.color.white3);
                                            optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                            optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "E" + ",";
                                        }
                                    } else if (i == 5) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutF.setBackgroundResource(R.color.white3);
                                            optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                            optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "F" + ",";
                                        }
                                    }
                                }
                                // 展示解析
                                if (correctLetters.endsWith(",")) {
                                    correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                                }
                                if (answerLetters.endsWith(",")) {
                                    answerLetters = answerLetters.substring(0, answerLetters.length() - 1);
                                }
                                analysisText.setRichText(question.analysis);

                                question.setIsSelect("0");
                                answerText.setRichText(correctLetters);
                                userAnswerText.setText(answerLetters);
                            }
                        } else {//错误
                            // A wrong tap on C after earlier correct taps still ends the question.
                            // correctCount keeps its value but is not checked again.
                            lastResultFlag = "0";
                            resultMap.put(position, lastResultFlag);
                            wrongCount++;
                            answerLetters = answerLetters + "C" + ",";
                            answeredMap.put(position, true);
                            optionLayoutC.setBackgroundResource(R.color.white3);
                            optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c1);
                            optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));

                            // 展示解析
                            analysisLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < question.options.size(); i++) {
                                if (i == 0) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutA.setBackgroundResource(R.color.white3);
                                        optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                        optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "A" + ",";
                                    }
                                } else if (i == 1) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutB.setBackgroundResource(R.color.white3);
                                        optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                        optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "B" + ",";
                                    }
                                } else if (i == 2) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutC.setBackgroundResource(R.color.white3);
                                        optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                        optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "C" + ",";
                                    }
                                } else if (i == 3) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutD.setBackgroundResource(R.color.white3);
                                        optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                        optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "D" + ",";
                                    }
                                } else if (i == 4) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutE.setBackgroundResource(R.color.white3);
                                        optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                        optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "E" + ",";
                                    }
                                } else if (i == 5) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutF.setBackgroundResource(R.color.white3);
                                        optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                        optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "F" + ",";
                                    }
                                }
                            }
                            // 展示解析
                            if (correctLetters.endsWith(",")) {
                                correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                            }
                            if (answerLetters.endsWith(",")) {
                                answerLetters = answerLetters.substring(0, answerLetters.length() - 1);
                            }
                            analysisText.setRichText(question.analysis);

                            question.setIsSelect("0");
                            answerText.setRichText(correctLetters);
                            userAnswerText.setText(answerLetters);
                        }
                    }
                }
            });

            // Row D handler; it reads options.get(3), so it needs at least four options.
            optionLayoutD.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    correctLetters = "";// 重置正确答案
                    touchedMap.put(position, true);// 选择了一个选项时
                    // Skips D once it is in the letter list or the question is locked.
                    if (!answeredMap.containsKey(position) && !answerLetters.contains("D")) {
                        // 点击答案项D
                        if (StringUtils2.containsId(question.answer, question.options.get(3).id)) {
                            optionLayoutD.setBackgroundResource(R.color.white3);
                            optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                            optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                            lastResultFlag = "1";
                            question.setIsSelect("0");
                            answerLetters = answerLetters + "D" + ",";
                            if ("0".equals(question.getIsSelect())){
                                if(StringUtils2.containsId(question.answer, question.options.get(3).id)){
                                    correctCount++;
                                }
                            }
                            // Example: an answer holding only row D's id splits into 1, so the
                            // first tap on D reveals at once.
                            if (correctCount == question.answer.split(",").length) {//多项选择题
                                LogUtil.log("asd==" + correctCount+"=="+question.options.size());
                                analysisLayout.setVisibility(View.VISIBLE);
                                answeredMap.put(position, true);
                                for (int i = 0; i < question.options.size(); i++) {
                                    if (i == 0) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutA.setBackgroundResource(R.color.white3);
                                            optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                            optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "A" + ",";
                                        }
                                    } else if (i == 1) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutB.setBackgroundResource(R.color.white3);
                                            optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                            optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "B" + ",";
                                        }
                                    } else if (i == 2) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutC.setBackgroundResource(R.color.white3);
                                            optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                            optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "C" + ",";
                                        }
                                    } else if (i == 3) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutD.setBackgroundResource(R.color.white3);
                                            optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                            optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "D" + ",";
                                        }
                                    } else if (i == 4) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutE.setBackgroundResource(R.color.white3);
                                            optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                            optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "E" + ",";
                                        }
                                    } else if (i == 5) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutF.setBackgroundResource(R.color.white3);
                                            optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                            optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "F" + ",";
                                        }
                                    }
                                }
                                // 展示解析
                                if (correctLetters.endsWith(",")) {
                                    correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                                }
                                if (answerLetters.endsWith(",")) {
                                    answerLetters = answerLetters.substring(0, answerLetters.length() - 1);
                                }
                                analysisText.setRichText(question.analysis);

                                question.setIsSelect("0");
                                answerText.setRichText(correctLetters);
                                userAnswerText.setText(answerLetters);
                            }
                        } else {//错误
                            // Wrong tap on D: the same record, lock and reveal as the other rows,
                            // with D's "1" marker.
                            lastResultFlag = "0";
                            resultMap.put(position, lastResultFlag);
                            wrongCount++;
                            answerLetters = answerLetters + "D" + ",";
                            answeredMap.put(position, true);
                            optionLayoutD.setBackgroundResource(R.color.white3);
                            optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d1);
                            optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));

                            // 展示解析
                            analysisLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < question.options.size(); i++) {
                                if (i == 0) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutA.setBackgroundResource(R.color.white3);
                                        optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                        optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "A" + ",";
                                    }
                                } else if (i == 1) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutB.setBackgroundResource(R.color.white3);
                                        optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                        optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "B" + ",";
                                    }
                                } else if (i == 2) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutC.setBackgroundResource(R.color.white3);
                                        optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                        optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "C" + ",";
                                    }
                                } else if (i == 3) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutD.setBackgroundResource(R.color.white3);
                                        optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                        optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "D" + ",";
                                    }
                                } else if (i == 4) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutE.setBackgroundResource(R.color.white3);
                                        optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                        optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "E" + ",";
                                    }
                                } else if (i == 5) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutF.setBackgroundResource(R.color.white3);
                                        optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                        optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "F" + ",";
                                    }
                                }
                            }
                            // 展示解析
                            if (correctLetters.endsWith(",")) {
                                correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                            }
                            if (answerLetters.endsWith(",")) {
                                answerLetters = answerLetters.substring(0, answerLetters.length() - 1);
                            }
                            analysisText.setRichText(question.analysis);

                            question.setIsSelect("0");
                            answerText.setRichText(correctLetters);
                            userAnswerText.setText(answerLetters);
                        }
                    }
                }
            });

            // Row E handler; it reads options.get(4), so it needs at least five options.
            optionLayoutE.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    correctLetters = "";// 重置正确答案
                    touchedMap.put(position, true);// 选择了一个选项时
                    // Guard for E: a repeat E tap or any tap after the lock does nothing beyond
                    // the two lines above.
                    if (!answeredMap.containsKey(position) && !answerLetters.contains("E")) {
                        // 点击答案项E
                        if (StringUtils2.containsId(question.answer, question.options.get(4).id)) {
                            optionLayoutE.setBackgroundResource(R.color.white3);
                            optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                            optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                            lastResultFlag = "1";
                            question.setIsSelect("0");
                            answerLetters = answerLetters + "E" + ",";
                            if ("0".equals(question.getIsSelect())){
                                if(StringUtils2.containsId(question.answer, question.options.get(4).id)){
                                    correctCount++;
                                }
                            }
                            // Example: answer ids at rows C and E; taps E then C. correctCount
                            // reaches 2 on the tap on C, which reveals from that handler.
                            if (correctCount == question.answer.split(",").length) {//多项选择题
                                LogUtil.log("asd==" + correctCount+"=="+question.options.size());
                                analysisLayout.setVisibility(View.VISIBLE);
                                answeredMap.put(position, true);
                                for (int i = 0; i < question.options.size(); i++) {
                                    if (i == 0) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutA.setBackgroundResource(R.color.white3);
                                            optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                            optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "A" + ",";
                                        }
                                    } else if (i == 1) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutB.setBackgroundResource(R.color.white3);
                                            optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                            optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "B" + ",";
                                        }
                                    } else if (i == 2) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutC.setBackgroundResource(R.color.white3);
                                            optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                            optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "C" + ",";
                                        }
                                    } else if (i == 3) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutD.setBackgroundResource(R.color.white3);
                                            optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                            optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "D" + ",";
                                        }
                                    } else if (i == 4) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutE.setBackgroundResource(R.color.white3);
                                            optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                            optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "E" + ",";
                                        }
                                    } else if (i == 5) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutF.setBackgroundResource(R.color.white3);
                                            optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                            optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "F" + ",";
                                        }
                                    }
                                }
                                // 展示解析
                                if (correctLetters.endsWith(",")) {
                                    correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                                }
                                if (answerLetters.endsWith(",")) {
                                    answerLetters = answerLetters.substring(0, answerLetters.length() - 1);
                                }
                                analysisText.setRichText(question.analysis);

                                question.setIsSelect("0");
                                answerText.setRichText(correctLetters);
                                userAnswerText.setText(answerLetters);
                            }
                        } else {//错误
                            // Wrong tap on E: ends the question and shows every correct row next
                            // to the letters picked so far.
                            lastResultFlag = "0";
                            resultMap.put(position, lastResultFlag);
                            wrongCount++;
                            answerLetters = answerLetters + "E" + ",";
                            answeredMap.put(position, true);
                            optionLayoutE.setBackgroundResource(R.color.white3);
                            optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e1);
                            optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));

                            // 展示解析
                            analysisLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < question.options.size(); i++) {
                                if (i == 0) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutA.setBackgroundResource(R.color.white3);
                                        optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                        optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "A" + ",";
                                    }
                                } else if (i == 1) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutB.setBackgroundResource(R.color.white3);
                                        optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                        optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "B" + ",";
                                    }
                                } else if (i == 2) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutC.setBackgroundResource(R.color.white3);
                                        optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                        optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "C" + ",";
                                    }
                                } else if (i == 3) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutD.setBackgroundResource(R.color.white3);
                                        optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                        optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "D" + ",";
                                    }
                                } else if (i == 4) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutE.setBackgroundResource(R.color.white3);
                                        optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                        optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "E" + ",";
                                    }
                                } else if (i == 5) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutF.setBackgroundResource(R.color.white3);
                                        optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                        optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "F" + ",";
                                    }
                                }
                            }
                            // 展示解析
                            if (correctLetters.endsWith(",")) {
                                correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                            }
                            if (answerLetters.endsWith(",")) {
                                answerLetters = answerLetters.substring(0, answerLetters.length() - 1);
                            }
                            analysisText.setRichText(question.analysis);

                            question.setIsSelect("0");
                            answerText.setRichText(correctLetters);
                            userAnswerText.setText(answerLetters);
                        }
                    }
                }
            });

            // Row F handler; it reads options.get(5), so it needs all six options.
            optionLayoutF.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    correctLetters = "";// 重置正确答案
                    touchedMap.put(position, true);// 选择了一个选项时
                    // Guard for F, the same two conditions as the other rows.
                    if (!answeredMap.containsKey(position) && !answerLetters.contains("F")) {
                        // 点击答案项F
                        if (StringUtils2.containsId(question.answer, question.options.get(5).id)) {
                            optionLayoutF.setBackgroundResource(R.color.white3);
                            optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                            optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                            lastResultFlag = "1";
                            question.setIsSelect("0");
                            answerLetters = answerLetters + "F" + ",";
                            if ("0".equals(question.getIsSelect())){
                                if(StringUtils2.containsId(question.answer, question.options.get(5).id)){
                                    correctCount++;
                                }
                            }
                            // Reveal check after a correct tap on F; the reveal runs in whichever
                            // handler's tap makes the count reach the target.
                            if (correctCount == question.answer.split(",").length) {//多项选择题
                                LogUtil.log("asd==" + correctCount+"=="+question.options.size());
                                analysisLayout.setVisibility(View.VISIBLE);
                                answeredMap.put(position, true);
                                for (int i = 0; i < question.options.size(); i++) {
                                    if (i == 0) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutA.setBackgroundResource(R.color.white3);
                                            optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                            optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "A" + ",";
                                        }
                                    } else if (i == 1) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutB.setBackgroundResource(R.color.white3);
                                            optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                            optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "B" + ",";
                                        }
                                    } else if (i == 2) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutC.setBackgroundResource(R.color.white3);
                                            optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                            optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "C" + ",";
                                        }
                                    } else if (i == 3) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutD.setBackgroundResource(R.color.white3);
                                            optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                            optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "D" + ",";
                                        }
                                    } else if (i == 4) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutE.setBackgroundResource(R.color.white3);
                                            optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                            optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "E" + ",";
                                        }
                                    } else if (i == 5) {
                                        if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                            optionLayoutF.setBackgroundResource(R.color.white3);
                                            optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                            optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                            correctLetters = correctLetters + "F" + ",";
                                        }
                                    }
                                }
                                // 展示解析
                                if (correctLetters.endsWith(",")) {
                                    correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                                }
                                if (answerLetters.endsWith(",")) {
                                    answerLetters = answerLetters.substring(0, answerLetters.length() - 1);
                                }
                                analysisText.setRichText(question.analysis);

                                question.setIsSelect("0");
                                answerText.setRichText(correctLetters);
                                userAnswerText.setText(answerLetters);
                            }
                        } else {//错误
                            // Wrong tap on F: locks the question and reveals, appending F to any
                            // earlier correct letters.
                            lastResultFlag = "0";
                            resultMap.put(position, lastResultFlag);
                            wrongCount++;
                            answerLetters = answerLetters + "F" + ",";
                            answeredMap.put(position, true);
                            optionLayoutF.setBackgroundResource(R.color.white3);
                            optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f1);
                            optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));

                            // 展示解析
                            analysisLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < question.options.size(); i++) {
                                if (i == 0) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutA.setBackgroundResource(R.color.white3);
                                        optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                                        optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "A" + ",";
                                    }
                                } else if (i == 1) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutB.setBackgroundResource(R.color.white3);
                                        optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                                        optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "B" + ",";
                                    }
                                } else if (i == 2) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutC.setBackgroundResource(R.color.white3);
                                        optionImageC.setImageResource(R.drawable.ic_practice_test_normal_c2);
                                        optionTextC.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "C" + ",";
                                    }
                                } else if (i == 3) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutD.setBackgroundResource(R.color.white3);
                                        optionImageD.setImageResource(R.drawable.ic_practice_test_normal_d2);
                                        optionTextD.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "D" + ",";
                                    }
                                } else if (i == 4) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutE.setBackgroundResource(R.color.white3);
                                        optionImageE.setImageResource(R.drawable.ic_practice_test_normal_e2);
                                        optionTextE.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "E" + ",";
                                    }
                                } else if (i == 5) {
                                    if (StringUtils2.containsId(question.answer, question.options.get(i).id)) {
                                        optionLayoutF.setBackgroundResource(R.color.white3);
                                        optionImageF.setImageResource(R.drawable.ic_practice_test_normal_f2);
                                        optionTextF.setTextColor(getResources().getColor(R.color.colorPrim));
                                        correctLetters = correctLetters + "F" + ",";
                                    }
                                }
                            }
                            // 展示解析
                            if (correctLetters.endsWith(",")) {
                                correctLetters = correctLetters.substring(0, correctLetters.length() - 1);
                            }
                            if (answerLetters.endsWith(",")) {
                                answerLetters = answerLetters.substring(0, answerLetters.length() - 1);
                            }
                            analysisText.setRichText(question.analysis);

                            question.setIsSelect("0");
                            answerText.setRichText(correctLetters);
                            userAnswerText.setText(answerLetters);
                        }
                    }
                }
            });
        } else if (("4").equals(question.type)) {
            // True/false: row A stands for 正确 and is right when question.answer is "1"; row B
            // stands for 错误 and is right when it is "0". Grading compares the answer with these
            // fixed strings, not with option ids, and locks on the first tap, as single choice
            // does.
            optionLayoutA.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // The first tap on A or B locks the question, so only one tap is graded.
                    if (!answeredMap.containsKey(position)) {

                        answeredMap.put(position, true);// 只要点击选项视为已做过此题
                        // 展示解析
                        analysisLayout.setVisibility(View.VISIBLE);
                        analysisText.setRichText(question.analysis);

                        // 展示自己答案选项
                        if ("1".equals(question.answer)) {//判断题
                            // Correct tap on A: only A is marked, and both letter fields become
                            // "A".
                            optionLayoutA.setBackgroundResource(R.color.white3);
                            optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                            optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                            correctLetters = "A";
                            answerLetters = "A";
                            lastResultFlag = "1";
                        } else {//错误
                            // Wrong tap on A: any answer other than "1" lands here, including
                            // null, because equals is called on the constant. Row A gets its "1"
                            // marker, and row B is marked as the correct one.
                            lastResultFlag = "0";
                            wrongCount++;
                            answerLetters = "A";
                            optionLayoutA.setBackgroundResource(R.color.white3);
                            optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a1);
                            optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                            // No scan is needed: with two rows, this path always takes the other
                            // letter as correct.
                            correctLetters = "B";
                            optionLayoutB.setBackgroundResource(R.color.white3);
                            optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                            optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                        }
                        // Example: answer "0" and a tap on A show B as correct and A as the user's
                        // answer.
                        answerText.setRichText(correctLetters);
                        userAnswerText.setText(answerLetters);
                        question.setIsSelect("0");
                    }
                }
            });

            // Row B handler for true/false, mirroring row A with "0" as the winning answer.
            optionLayoutB.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (!answeredMap.containsKey(position)) {

                        answeredMap.put(position, true);// 只要点击选项视为已做过此题
                        // 展示解析
                        analysisLayout.setVisibility(View.VISIBLE);
                        analysisText.setRichText(question.analysis);

                        // 展示自己答案选项
                        if ("0".equals(question.answer)) {//判断题
                            // Correct when the answer is "0"; B becomes both letters.
                            optionLayoutB.setBackgroundResource(R.color.white3);
                            optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b2);
                            optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                            correctLetters = "B";
                            answerLetters = "B";
                            lastResultFlag = "1";
                        } else {//错误
                            // Any answer other than "0", including null, makes a tap on B wrong.
                            lastResultFlag = "0";
                            wrongCount++;
                            answerLetters = "B";
                            optionLayoutB.setBackgroundResource(R.color.white3);
                            optionImageB.setImageResource(R.drawable.ic_practice_test_normal_b1);
                            optionTextB.setTextColor(getResources().getColor(R.color.colorPrim));
                            // The other row, A, is taken as correct: answer "1" and a tap on B
                            // show "A" against "B".
                            correctLetters = "A";
                            optionLayoutA.setBackgroundResource(R.color.white3);
                            optionImageA.setImageResource(R.drawable.ic_practice_test_normal_a2);
                            optionTextA.setTextColor(getResources().getColor(R.color.colorPrim));
                        }
                        answerText.setRichText(correctLetters);
                        userAnswerText.setText(answerLetters);
                        question.setIsSelect("0");
                    }
                }
            });
        }
        // Returns the cached tree. For types "5", "6", "7" and unknown codes, this method
        // registers no row handlers.
        return rootView;
    }

    // 按资源id加载图片
    Html.ImageGetter imageGetter = new Html.ImageGetter() {

        // Html.ImageGetter callback: the image source is read as a drawable resource id rather
        // than a URL. Html calls it for each img tag when this getter is passed to Html.fromHtml.
        @Override
        public Drawable getDrawable(String source) {
            int id;
            // Trims surrounding spaces and parses a decimal integer; a non-numeric source throws
            // NumberFormatException out of getDrawable.
            id = Integer.parseInt(source.trim());
            // Resolved against this fragment's resources, so it must run while the fragment is
            // attached; an id with no drawable throws Resources.NotFoundException.
            Drawable mDrawable = getResources().getDrawable(id);
            // A drawable's bounds start empty; without its intrinsic size set here, the image
            // would take up no area in the text.
            mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
            // Returned at its own intrinsic size, with no scaling to the text line height.
            return mDrawable;
        }
    };
}
