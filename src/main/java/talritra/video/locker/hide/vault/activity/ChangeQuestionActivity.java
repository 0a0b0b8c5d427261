/*
 * Lets the user pick a security question and type an answer. The question list comes from
 * DataBinder.fetchQue. Done rejects an empty answer, and otherwise processDone saves the question
 * text and the answer through SharedPref under "securityQue" and "securityAns" and then finishes.
 * Tapping the answer field's right drawable switches the answer between hidden and shown.
 */
package talritra.video.locker.hide.vault.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import talritra.video.locker.hide.vault.R;
import talritra.video.locker.hide.vault.utils.DataBinder;
import talritra.video.locker.hide.vault.utils.DrawableClickListener;
import talritra.video.locker.hide.vault.utils.SharedPref;
import talritra.video.locker.hide.vault.widget.CustomEditText;

import com.jaredrummler.materialspinner.MaterialSpinner;

public class ChangeQuestionActivity extends AppCompatActivity {

    LinearLayout doneButton;
    Activity activity = ChangeQuestionActivity.this;
    MaterialSpinner questionSpinner;
    CustomEditText answerInput;

    private void bindControls() {
        doneButton = findViewById(R.id.btnDone);
        ImageView backgroundImage = findViewById(R.id.backgroundImg);

        answerInput = findViewById(R.id.editText);
        questionSpinner = findViewById(R.id.spinner);
        // processDone calls fetchQue again and indexes it by the spinner's selected position, so
        // both calls must give the same order for the right question to be saved.
        questionSpinner.setItems(DataBinder.fetchQue());

    }

    private void clickEvents() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty answer is rejected; a single space passes and is saved as
                // it stands.
                if (answerInput.getText().toString().equals("")) {
                    Toast.makeText(activity, "Please write your answer", Toast.LENGTH_SHORT).show();
                } else {
                    processDone();
                }
            }
        });

        answerInput.setDrawableClickListener(new DrawableClickListener() {


            @Override
            public void onClick(DrawablePosition target) {
                // Only the RIGHT drawable is handled; taps on other positions do nothing.
                switch (target) {
                    case RIGHT:
                        // If the answer is currently shown, it becomes a masked text password; in
                        // any other input type it is switched to visible.
                        if (answerInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                            answerInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        } else {
                            answerInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        }
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_question);
        bindControls();
        clickEvents();

    }

    /**
     * Saves the question's text, not its index: with index 2 selected, the third entry from
     * fetchQue is stored. The answer is stored as typed, and the toast is shown before either
     * write.
     */
    public void processDone() {
        Toast.makeText(activity, "Security question changed successfully", Toast.LENGTH_SHORT).show();
        SharedPref.setSharedPrefData(activity, "securityQue", DataBinder.fetchQue().get(questionSpinner.getSelectedIndex()));
        SharedPref.setSharedPrefData(activity, "securityAns", answerInput.getText().toString());
        finish();
    }


}
