/*
 * Keeps recently used accounts in a dedicated Prefs store as one comma-separated string, newest
 * first and capped at five entries.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.Prefs;

class HistoryAccounts {

    /**
     * Returns "" when nothing has been saved.
     */
    static String getHistoryAccounts() {
        return Prefs.named("history_accounts").getString("accounts", "");
    }

    /**
     * Rebuilds the list with the new account in front, dropping its older copy and any empty
     * items. For example, stored "b,a,c" plus "a" gives "a,b,c", and stored "b,c,d,e,f" plus "a"
     * gives "a,b,c,d,e".
     */
    static void saveHistoryAccount(String newAccount) {
        Prefs.Store store = Prefs.named("history_accounts");
        String oldAccounts = store.getString("accounts", "");
        if (oldAccounts == null) {
            store.putString("accounts", newAccount);
            return;
        }

        // newest account first, followed by at most four older ones
        String[] oldAccountArray = oldAccounts.split(",");
        StringBuilder newAccountsStringBuilder = new StringBuilder(newAccount);
        int count = 0;
        for (String item : oldAccountArray) {
            // count grows only for kept items, so skipped duplicates and empty pieces use none of
            // the four slots.
            if (!item.isEmpty() && !newAccount.equals(item) && count < 4) {
                newAccountsStringBuilder.append(",").append(item);
                count++;
            }
        }
        store.putString("accounts", newAccountsStringBuilder.toString()).commit();
    }
}
