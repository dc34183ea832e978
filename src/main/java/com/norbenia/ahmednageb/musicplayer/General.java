/*
 * Static helpers shared by the screens: a short toast, launching an activity by class with a bare
 * intent, and fragment transactions on a given container id. fragmentManager and
 * fragmentManagerReplace both swap out whatever the container holds. fragmentManageradd puts the
 * new fragment on top of any already there, which suits an empty container on a first start. Each
 * transaction is committed at once, with no back stack entry.
 */
package com.norbenia.ahmednageb.musicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class General {
    public static void message(Context cont, String message){
        Toast.makeText(cont,message,Toast.LENGTH_SHORT).show();

    }
    public static void startActivity(Activity cont, Class activityClass){
        Intent intent=new Intent(cont,activityClass);
        cont.startActivity(intent);

    }
    public static void fragmentManager(Fragment fragment, FragmentManager fragmentManager,int id){
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.replace(id,fragment);
        fragmentTransaction.commit();

    }
    public static void fragmentManagerReplace(Fragment fragment, FragmentManager fragmentManager, int id){
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.replace(id,fragment);
        fragmentTransaction.commit();

    }

    /**
     * commit only schedules the change, so the fragment shows once the main thread runs pending
     * transactions, not when this method returns.
     */
    public  static void fragmentManageradd(Fragment fragment, FragmentManager fragmentManager,int id){
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.add(id,fragment);
        fragmentTransaction.commit();

    }
}
