package de.lantario.openvpnlite.dolphin;

interface SHVPNServiceAidlInterface {
    void createVpn(String vpnString);
    void startVpn();
    void stopVpn();
    int getVpnState();
    long getTotalFlowUp();
    long getTotalFlowDown();
    void startTimer(int timeLeft, String userId, int serviceId);
    void saveServerList(String serverList);
    String getServerList();
    int getTimeLeft();
    void updateTimeLeft(int timeLeft);
    void uploadRecord(String event);
}
