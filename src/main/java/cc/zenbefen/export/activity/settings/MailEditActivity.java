/*
 * Edits the recipient address of a mail widget through one email text field. onWidgetLoaded fills
 * the field and remembers its starting value. bindWidget checks the field with EmailValidator and
 * stores a valid address; an invalid entry clears the address and shows a toast only when it
 * differs from that starting value.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.activity.AbstractEditWidgetActivity;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.util.ThemeHelper;

import cc.zenbefen.export.R;
import org.apache.commons.validator.routines.EmailValidator;

/**
 * Settings screen for the mail widget.
 */
public final class MailEditActivity extends AbstractEditWidgetActivity {

    private Mail mail;
    /**
     * Recipient as loaded, with null turned into an empty string, so bindWidget can tell whether
     * the user changed an invalid value.
     */
    private String originalTo;

    private EditText emailField;

    public static Intent createIntent(Context context, int projectId, Mail mail) {
        Intent intent = new Intent(context, MailEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", mail.getId());
        return intent;
    }

    @Override
    protected int applyTheme() {
        return R.layout.act_export_edit_mail;
    }

    @Override
    protected void applyThemeStyles() {
        super.applyThemeStyles();

        AppTheme theme = getAppTheme();
        ThemeHelper.applyInputTheme(emailField, theme);
    }

    @Override
    protected void initScrollView() {
        super.initScrollView();

        TextView label = (TextView) findViewById(R.id.title_edit);
        label.setText(R.string.title_mail_to);

        emailField = (EditText) findViewById(R.id.edit);
        emailField.setHint(R.string.hint_mail_edit);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    protected void onWidgetLoaded(Widget widget) {
        super.onWidgetLoaded(widget);

        mail = (Mail) widget;
        originalTo = mail.getTo();
        if (originalTo == null) {
            originalTo = "";
        }
        emailField.setText(originalTo);
    }

    @Override
    protected void bindWidget() {
        EmailValidator validator = EmailValidator.getInstance();
        String email = emailField.getText().toString();

        if (validator.isValid(email)) {
            mail.setTo(email);
        } else {
            // An invalid value equal to the original is left alone. Example: an empty field on a
            // widget with no recipient gives no toast, but typing "abc" shows the toast and sets
            // the recipient to null.
            if (!TextUtils.equals(originalTo, email)) {
                Toast.makeText(this, R.string.error_email_validation_failed, Toast.LENGTH_LONG).show();
                mail.setTo(null);
            }
        }
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.EMAIL;
    }

}
