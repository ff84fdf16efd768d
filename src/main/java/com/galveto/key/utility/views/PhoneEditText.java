/*
 * An EditText that draws its text in a bundled font and checks phone numbers with libphonenumber.
 * A text watcher registered in each constructor parses the text after every edit against
 * ResultingLocale, stores the result in IsValid and rewrites valid numbers into display form.
 * getE164 parses the current text again and returns the E.164 string, or an empty string when the
 * number is missing or rejected. Both paths share IsValid, so its value reflects whichever ran
 * last.
 */
package com.galveto.key.utility.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneEditText extends EditText
{
    protected String CustomLocale;
    protected String ResultingLocale;
    protected PhoneNumberUtil PhoneUtil;
    /**
     * Every parse path sets this to false before parsing, so empty text or a parse failure leaves
     * it false rather than stale.
     */
    protected Boolean IsValid;

    public PhoneEditText(Context context)
    {
        super(context);

        // The region starts empty, so until setCustomLocale runs, only numbers written with a
        // leading plus sign can parse.
        CustomLocale = "";
        ResultingLocale = "";
        PhoneUtil = PhoneNumberUtil.getInstance();
        IsValid = false;

        init(context);
    }

    public PhoneEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        CustomLocale = "";
        ResultingLocale = "";
        PhoneUtil = PhoneNumberUtil.getInstance();
        IsValid = false;

        init(context);
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        CustomLocale = "";
        ResultingLocale = "";
        PhoneUtil = PhoneNumberUtil.getInstance();
        IsValid = false;

        init(context);
    }

    public Boolean getIsValid()
    {
        return IsValid;
    }

    private void init(Context context)
    {
        setCustomTypeFace(context);

        // Registering the watcher here means every constructor gets live formatting, starting with
        // the first edit.
        this.addTextChangedListener(new CustomTextWatcher((this)));
    }

    private void setCustomTypeFace(Context context)
    {
        Typeface CustomFont = Typeface.createFromAsset(context.getAssets(),
                "fonts/HelveticaNeueLTPro-Lt.otf");

        this.setTypeface(CustomFont);
    }

    public void setCustomLocale(String customLocale)
    {
        this.CustomLocale = customLocale;
        // Both parse paths read ResultingLocale, not CustomLocale, as the default region for
        // numbers without a country prefix.
        this.ResultingLocale = new String(this.CustomLocale);
    }

    /**
     * Returns an empty string for empty text, a parse failure or an invalid number; for example,
     * "+1 650 253 0000" yields "+16502530000".
     */
    public String getE164()
    {
        IsValid = false;

        String rawPhoneNumber = this.getText().toString();
        if(rawPhoneNumber.isEmpty())
        {
            return "";
        }

        Phonenumber.PhoneNumber phNumber = null;
        try
        {
            // Parsing starts again from the raw text, so national or international display
            // formatting added by the watcher is accepted here.
            phNumber = this.PhoneUtil.parse(rawPhoneNumber, this.ResultingLocale);
        }
        catch (NumberParseException e)
        {
            return "";
        }

        IsValid = PhoneUtil.isValidNumber(phNumber);
        if(IsValid)
        {
            return PhoneUtil.format(phNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        }
        else
        {
            return "";
        }
    }

    private class CustomTextWatcher implements TextWatcher
    {
        private EditText mEditText=null;
        public CustomTextWatcher(EditText e)
        {
            mEditText=e;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        // Re-formats a valid number in national format, or in international format when its
        // country code is not the default region's, and moves the cursor to the end
        @Override
        public void afterTextChanged(Editable s)
        {
            IsValid = false;

            String rawPhoneNumber = s.toString();
            if(rawPhoneNumber.isEmpty())
            {
               return;
            }

            Phonenumber.PhoneNumber phNumber = null;
            try
            {
                phNumber = PhoneUtil.parse(rawPhoneNumber, ResultingLocale);
            }
            catch (NumberParseException e)
            {
                return;
            }

            IsValid = PhoneUtil.isValidNumber(phNumber);
            if(IsValid)
            {
                // With region "US", a number whose country code is 1 gets NATIONAL form such as
                // "(650) 253-0000", while a number with a different code keeps its prefix in
                // INTERNATIONAL form.
                String formattedNumber = PhoneUtil.format(phNumber, phNumber.getCountryCode() == PhoneUtil.getCountryCodeForRegion(ResultingLocale)
                        ? PhoneNumberUtil.PhoneNumberFormat.NATIONAL : PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                // Without this check, every setText would fire afterTextChanged again and loop
                // forever. Once the text already equals that format, no further setText
                // happens.
                if(!formattedNumber.equals(rawPhoneNumber))
                {
                    mEditText.setText(formattedNumber);
                    // setText replaces the content, so the cursor is placed after the last
                    // character to let typing continue at the end.
                    mEditText.setSelection(mEditText.getText().length());
                }
            }
        }
    }
}
