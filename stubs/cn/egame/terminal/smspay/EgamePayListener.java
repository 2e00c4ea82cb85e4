// Stand-in for China Telecom's Egame SMS pay SDK (cn.egame.terminal.smspay), which can't be had
// here: the listener a payment answers.
package cn.egame.terminal.smspay;

public interface EgamePayListener {
    void paySuccess(String alias);

    void payFailed(String alias, int errorCode);

    void payCancel(String alias);

    void payWindowClose();
}
