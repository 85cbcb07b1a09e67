package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ProviderUserAutoGen;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PasswordSecurity;
import com.alvilin.core.security.PasswordChecker;
import com.alvilin.core.security.SimplePasswordChecker;
import com.alvilin.core.util.MessageCache;
import com.alvilin.utility.crypto.DigestConfiguration;
import com.alvilin.utility.crypto.PasswordService;

/**
 * The client representation for the ProviderUserAutoGen class.
 */

public class ProviderUser extends ProviderUserAutoGen{

	
    /**
     * Checks the plain credential against the stored encrypted password.
     */
    public boolean authenticate(String credential) {

        return PasswordService.passwordCheck(this.getPasswd(), credential);
  
    }
    
    /**
     * Rules are applied in order: strength check, then match against the current password, then
     * match against each stored old password. Any failure throws and leaves the user unchanged.
     */
    public void changePassword(String newPassword) throws AlraNoException {
        //validate that the new password follows the password rules
        PasswordChecker pwdChecker = new SimplePasswordChecker();
        String pwdCheckResult = pwdChecker.checkPassword(newPassword, this.getUserName());

        if (pwdCheckResult != null) {
            //validation failed
            throw new AlraNoException(pwdCheckResult);
        }

        //encrypt the new password to check it and store it
        PasswordSecurity passwordSecurity = TWConfiguration.getInstance().getServer().getPasswordSecurity();

        // Digest settings are read from server configuration as strings; a value that is not
        // numeric throws NumberFormatException.
        DigestConfiguration digestConf = new DigestConfiguration(passwordSecurity.getDigestName(), Long
            .parseLong(passwordSecurity.getNumberOfIterations()),
            Integer.parseInt(passwordSecurity.getSaltLength()));

        String encryptedNewPassword = PasswordService.encryptNewPassword(digestConf, newPassword);

        String currentPassword = this.getPasswd();

        // Check that the new password is not same as the current password (which is already encrypted)
        if (PasswordService.passwordCheck(currentPassword, newPassword)) {
            throw new AlraNoException(MessageCache.getInstance().getMessage(
                "servlet.util.manager.Internal_User.New_Password_Same_as_an_Old"));
        }
        // Check that the new password is not same as any of the old passwords
        // If any of the old passwords match the new password, then we can't create a new one

        int separatorCounter = 0;
        if (this.getOldPasswords() != null) {
            // The counter ends up holding the number of stored old passwords; for example, three
            // stored entries give 3.
            for (String tempOldPassword : this.getOldPasswords().split(PasswordService.getPasswordSeparator())) {
                if (PasswordService.passwordCheck(tempOldPassword, newPassword)) {
                    throw new AlraNoException(MessageCache.getInstance().getMessage(
                        "servlet.util.manager.Internal_User.New_Password_Same_as_an_Old"));
                }
                separatorCounter++;
            }
        }

        // The new password is set only after every check has passed.
        this.setPasswd(encryptedNewPassword); //Set the new password as the current one

        // The old current password moves into history only when there was one, so a first password
        // adds no entry.
        if (currentPassword != null) {
            String newOldPasswords = null;
            if (null == this.getOldPasswords()) {
                newOldPasswords = currentPassword;
            } else {
                // Appending one more entry raises the count, for example from 3 to 4.
                newOldPasswords = this.getOldPasswords() + PasswordService.getPasswordSeparator() + currentPassword;
                separatorCounter++;
            }

            int numOfStoredOldPasswords = Integer.parseInt(passwordSecurity.getNumberOfStoredOldPasswords());

            // If the amount of old passwords is greater than the number of old passwords we
            // should store, remove the oldest one
            while (separatorCounter > numOfStoredOldPasswords) {
                int passwordSepaIndex = newOldPasswords.indexOf(PasswordService.getPasswordSeparator());
                if (passwordSepaIndex != -1) {
                    newOldPasswords = newOldPasswords.substring(passwordSepaIndex + 1);
                }
                separatorCounter--;
            }

            this.setOldPasswords(newOldPasswords);
        }
    }
}
