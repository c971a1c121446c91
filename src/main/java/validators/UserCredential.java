package validators;

import com.jcraft.jsch.UserInfo;

/**
 * JSch user information for a password login: answers the password it was given and yes to any
 * question; its users check the remote host's key strictly against known_hosts.
 */
public class UserCredential implements UserInfo {

    public UserCredential(String password) {
        this.password = password;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public boolean promptYesNo(String str) {
        return true;
    }

    @Override
    public String getPassphrase() {
        return null;
    }

    @Override
    public boolean promptPassphrase(String message) {
        return true;
    }

    @Override
    public boolean promptPassword(String message) {
        return true;
    }

    @Override
    public void showMessage(String message) {
    }

    private final String password;
}
