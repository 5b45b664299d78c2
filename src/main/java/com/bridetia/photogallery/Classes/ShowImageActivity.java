package com.bridetia.photogallery.Classes;

import android.support.v7.app.AppCompatActivity;

public class ShowImageActivity extends AppCompatActivity {
}
