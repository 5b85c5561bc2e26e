package es.selnenix.healthencyclopedia.util;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.selnenix.healthencyclopedia.models.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * Application subclass whose static fields hold state shared between screens. They last as long as
 * the process, so a value set by one activity stays visible to the next until it is replaced.
 */
public class GlobalClass extends Application {
    private static String TAG = "GlobalClass";
    public static final Uri DEFINITIONS_URI = Uri.parse("content://es.selnenix.healthencyclopedia/definitions");
    private static Bundle bundle;
    private static Bundle secondaryBundle;
    private static ArrayList<Question> questionList = new ArrayList<>();
    private static List<Question> questions = new ArrayList<>();
    private static Context appContext;

    /**
     * Devuelve la ruta de la definición pasada como parámetro.
     * @param definitionId Id de la definición.
     * @return Ruta de la definición pasada como parámetro.
     */
    public static String getDefinitionUrl(Integer definitionId) {
        return "/definiciones/" + definitionId + ".json";
    }

    public static void setBundle(Bundle bundle) {
        GlobalClass.bundle = bundle;
    }

    /**
     * Opens the app page in the market app, showing a toast if no market app is found.
     *
     * @param activity Activity used to start the market app.
     */
    public static void openMarketPage(AppCompatActivity activity) {
        // Only an installed store app handles the market: scheme. Without one, startActivity
        // throws and the toast below is shown instead.
        Uri marketUri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            activity.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registra en Analytics la selección de un contenido, acortando el id si supera 36 caracteres.
     */
    public static void logContentSelected(FirebaseAnalytics mFirebaseAnalytics, String type, String id) {
        // Ids longer than 36 characters become their first 33 characters plus "...", which is 36
        // in total. For example, a 50-character id is logged as 36 characters. A null id throws
        // NullPointerException here.
        if (id.length() > 36) {
            id = id.substring(0,33)+"...";
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, id);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Devuelve la ruta de las preguntas relacionadas de la definición pasada como parámetro.
     *
     * @param definitionId Id de la definición.
     * @return Ruta de las preguntas relacionadas de la definición pasada como parámetro.
     */
    public static String getRelatedQuestionsUrl(Integer definitionId) {
        return "/preguntas-relacionadas/" + definitionId + ".json";
    }

    public static void setQuestionList(ArrayList<Question> questionList) {
        GlobalClass.questionList = questionList;
    }

    /**
     * Devuelve la ruta de los juegos relacionados de la pregunta pasada como parámetro.
     *
     * @param questionId Id de la pregunta.
     * @return Ruta de los juegos relacionados de la pregunta pasada como parámetro.
     */
    public static String getRelatedGamesUrl(Integer questionId) {
        return "/api/juegos-relacionados/" + questionId + ".json";
    }

    /**
     * Devuelve la ruta de la pregunta pasada como parámetro.
     *
     * @param questionId Id de la pregunta.
     * @return Ruta de la pregunta pasada como parámetro.
     */
    public static String getQuestionUrl(Integer questionId) {
        return "/questions/" + questionId + ".json";
    }

    public static void setSecondaryBundle(Bundle secondaryBundle) {
        GlobalClass.secondaryBundle = secondaryBundle;
    }

    public static Bundle getSecondaryBundle() {
        return secondaryBundle;
    }

    public static Bundle getBundle() {
        return bundle;
    }

    public static void setQuestions(List<Question> questions) {
        GlobalClass.questions = questions;
    }

    public static void clearQuestions() {
        // This replaces the list rather than clearing it, so a list already returned by
        // getQuestions() keeps its contents.
        GlobalClass.questions = new ArrayList<>();
    }

    public static List<Question> getQuestions() {
        // Returns the stored list itself, so changes made by one caller are seen by later callers.
        return questions;
    }

    public static ArrayList<Question> getQuestionList() {
        return questionList;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so static helpers can reach a Context. getContext() returns null until this line
        // has run. Android runs it before any activity is created.
        appContext = getApplicationContext();
        com.facebook.appevents.AppEventsLogger.activateApp(this);
    }

    public static Context getContext() {
        return appContext;
    }
}
