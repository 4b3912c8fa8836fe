package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stands in for the support-v7 AppCompatActivity (no registry serves appcompat-v7 here):
 * the support-v4 FragmentActivity with nothing added.
 */
public class AppCompatActivity extends FragmentActivity {
}
