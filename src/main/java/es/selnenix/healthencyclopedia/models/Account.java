/*
 * Plain data holder for a user account: id, account name, first and last name and a balance, all
 * starting null.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

@Keep
public class Account {

    /**
     * Null means no account: AccountUtils.loadAccount returns null for an Account without id.
     */
    private Integer id = null;
    private String account = null;
    private String name = null;
    private String surname = null;
    /**
     * Boxed, so an unknown balance stays null rather than 0.
     */
    private Integer balance = null;

    public String getAccount() {
        return account;
    }

    public Integer getBalance() {
        return balance;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }
}
