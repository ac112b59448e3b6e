/*
 * Rebuilds one of three sign-in types from a Parcel, chosen by the kind given at construction: 0
 * gives GoogleSignInAccount, 1 gives GoogleSignInOptions, any other value gives SignInAccount.
 * Each branch walks tagged fields the same way: validateObjectHeader returns the end offset, each
 * field header is read and dispatched by its id, unknown ids are skipped, ensureAtEnd checks the
 * walk stopped at the end, and the gathered values go to the type's constructor. newArray uses the
 * same kind, so arrays match the objects created.
 */
package auth.signin;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import B2.CredentialExtra;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

import v4.ParcelUtils;

public final class AuthParcelCreator implements Parcelable.Creator {
    public final int kind;

    public AuthParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int kind = this.kind;
        if (kind == 0) {
            // end is the parcel position where this object's data stops; the loop reads headers
            // until it gets there, so fields may appear in any order.
            int end = ParcelUtils.validateObjectHeader(parcel);
            // A field absent from the parcel keeps its default here, null for objects and 0 for
            // the int and long, and is passed to the constructor as is.
            String field2 = null;
            String field3 = null;
            String field4 = null;
            String field5 = null;
            Uri uri = null;
            String field7 = null;
            String field9 = null;
            ArrayList scopes = null;
            String field11 = null;
            String field12 = null;
            int field1 = 0;
            long field8 = 0;
            while (parcel.dataPosition() < end) {
                // The char cast keeps the low 16 bits as the field id, while the whole header is
                // passed to each reader.
                int header = parcel.readInt();
                switch ((char) header) {
                    case 1:
                        field1 = ParcelUtils.readInt(parcel, header);
                        break;
                    case 2:
                        field2 = ParcelUtils.createString(parcel, header);
                        break;
                    case 3:
                        field3 = ParcelUtils.createString(parcel, header);
                        break;
                    case 4:
                        field4 = ParcelUtils.createString(parcel, header);
                        break;
                    case 5:
                        field5 = ParcelUtils.createString(parcel, header);
                        break;
                    case 6:
                        uri = (Uri) ParcelUtils.createParcelable(parcel, header, Uri.CREATOR);
                        break;
                    case 7:
                        field7 = ParcelUtils.createString(parcel, header);
                        break;
                    case 8:
                        field8 = ParcelUtils.readLong(parcel, header);
                        break;
                    case 9:
                        field9 = ParcelUtils.createString(parcel, header);
                        break;
                    case 10:
                        scopes = ParcelUtils.createTypedList(parcel, header, Scope.CREATOR);
                        break;
                    case 11:
                        field11 = ParcelUtils.createString(parcel, header);
                        break;
                    case 12:
                        field12 = ParcelUtils.createString(parcel, header);
                        break;
                    default:
                        // Unknown ids are skipped rather than rejected, so a parcel carrying extra
                        // fields still parses.
                        ParcelUtils.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Checks that the loop ended exactly at end and not past it.
            ParcelUtils.ensureAtEnd(parcel, end);
            // Arguments are passed in field-id order, 1 through 12.
            return new GoogleSignInAccount(field1, field2, field3, field4, field5, uri, field7, field8, field9, scopes, field11, field12);
        }
        // Field ids mean different things here than in kind 0: 2 is the scope list, 3 the account,
        // 4 to 6 booleans, 9 the extra list.
        if (kind == 1) {
            int end = ParcelUtils.validateObjectHeader(parcel);
            int field1 = 0;
            ArrayList scopes = null;
            // Boolean fields default to false when their ids are absent.
            boolean field4 = false;
            boolean field5 = false;
            Account account = null;
            ArrayList extras = null;
            boolean field6 = false;
            String field7 = null;
            String field8 = null;
            String field10 = null;
            while (parcel.dataPosition() < end) {
                int header = parcel.readInt();
                switch ((char) header) {
                    case 1:
                        field1 = ParcelUtils.readInt(parcel, header);
                        break;
                    case 2:
                        scopes = ParcelUtils.createTypedList(parcel, header, Scope.CREATOR);
                        break;
                    case 3:
                        account = (Account) ParcelUtils.createParcelable(parcel, header, Account.CREATOR);
                        break;
                    case 4:
                        field4 = ParcelUtils.readBoolean(parcel, header);
                        break;
                    case 5:
                        field5 = ParcelUtils.readBoolean(parcel, header);
                        break;
                    case 6:
                        field6 = ParcelUtils.readBoolean(parcel, header);
                        break;
                    case 7:
                        field7 = ParcelUtils.createString(parcel, header);
                        break;
                    case 8:
                        field8 = ParcelUtils.createString(parcel, header);
                        break;
                    case 9:
                        extras = ParcelUtils.createTypedList(parcel, header, CredentialExtra.CREATOR);
                        break;
                    case 10:
                        field10 = ParcelUtils.createString(parcel, header);
                        break;
                    default:
                        ParcelUtils.skipUnknownField(parcel, header);
                        break;
                }
            }
            ParcelUtils.ensureAtEnd(parcel, end);
            // extras goes through GoogleSignInOptions.c before the constructor; every other value
            // is passed as read.
            return new GoogleSignInOptions(field1, scopes, account, field4, field5, field6, field7, field8, GoogleSignInOptions.c(extras), field10);
        }
        // Any kind other than 0 or 1 lands here and reads only ids 4, 7 and 8.
        int end = ParcelUtils.validateObjectHeader(parcel);
        // Both strings default to empty rather than null, so a parcel lacking id 4 or 8 still
        // yields non-null strings.
        String field4 = "";
        String field8 = field4;
        GoogleSignInAccount googleSignInAccount = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char fieldId = (char) header;
            // The nested checks act as a switch: 4 sets field4, 7 the nested account, 8 field8,
            // and anything else is skipped.
            if (fieldId != 4) {
                if (fieldId != 7) {
                    if (fieldId != 8) {
                        ParcelUtils.skipUnknownField(parcel, header);
                    } else {
                        field8 = ParcelUtils.createString(parcel, header);
                    }
                } else {
                    // The nested account is built with GoogleSignInAccount.CREATOR, the same type
                    // kind 0 produces.
                    googleSignInAccount = (GoogleSignInAccount) ParcelUtils.createParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                }
            } else {
                field4 = ParcelUtils.createString(parcel, header);
            }
        }
        ParcelUtils.ensureAtEnd(parcel, end);
        return new SignInAccount(field4, googleSignInAccount, field8);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // Kinds 0 and 1 get their own array types; every other kind matches the SignInAccount
        // branch of createFromParcel.
        switch (this.kind) {
            case 0:
                return new GoogleSignInAccount[size];
            case 1:
                return new GoogleSignInOptions[size];
            default:
                return new SignInAccount[size];
        }
    }
}
