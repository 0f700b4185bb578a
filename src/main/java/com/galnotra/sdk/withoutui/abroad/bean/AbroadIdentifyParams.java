/*
 * Holds the eight form values, each set once by the constructor and exposed both as public final
 * fields and through getters.
 */
package com.galnotra.sdk.withoutui.abroad.bean;

import com.galnotra.sdk.withoutui.interfaces.bean.IIdentifyParams;

/** The Vietnamese real-name form. */
public class AbroadIdentifyParams implements IIdentifyParams {
    public final String mName;
    public final String mBirth;
    public final String mIdNumber;
    public final String mSex;
    public final String mIdNumberPlace;
    public final String mIdNumberDate;
    public final String mEmail;
    public final String mPhone;

    /**
     * Stores each argument as given, nulls and empty strings included; nothing is checked.
     */
    public AbroadIdentifyParams(String name, String birth, String idNumber, String sex, String idNumberPlace,
                                String idNumberDate, String email, String phone) {
        mName = name;
        mBirth = birth;
        mIdNumber = idNumber;
        mSex = sex;
        mIdNumberPlace = idNumberPlace;
        mIdNumberDate = idNumberDate;
        mEmail = email;
        mPhone = phone;
    }

    /**
     * Only the name and ID number come through IIdentifyParams; birth, sex, place, date, email and
     * phone can be read only through this class's own type.
     */
    @Override
    public String getName() {
        return mName;
    }

    public String getBirth() {
        return mBirth;
    }

    @Override
    public String getIdNumber() {
        return mIdNumber;
    }

    public String getSex() {
        return mSex;
    }

    public String getIdNumber_place() {
        return mIdNumberPlace;
    }

    public String getIdNumber_date() {
        return mIdNumberDate;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }
}
