/*
 * Shows the ResolveInfo entries held in VariableUtils.applicationInfos in a four-column vertical
 * grid, and a close image finishes the activity. onCreate has to set the content view before
 * initLayout looks up the views. initLayout then has to run before initListener and initData,
 * because both read the lateinit fields it assigns.
 */
package com.pelriren.moojiang.activity

import android.annotation.SuppressLint
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.widget.ImageView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelriren.moojiang.R
import com.pelriren.moojiang.adapter.AddGameAdapter
import com.pelriren.moojiang.utils.VariableUtils
import com.pelriren.moojiang.viewmodel.AddGameViewModel

import java.util.Vector

class AddGameActivity : BaseActivity() {
    /**
     * Read once when the activity object is built, so this holds whatever vector VariableUtils
     * referenced at that moment.
     */
    var gameVector: Vector<ResolveInfo> = VariableUtils.applicationInfos
    lateinit var addGameRecyclerView: RecyclerView
    private lateinit var addGameImageView: ImageView
    //添加游戏ViewModel
    lateinit var addGameViewModel: AddGameViewModel
    //添加游戏Adapter
    private lateinit var addGameAdapter: AddGameAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_game)
        //初始化ViewModel
        addGameViewModel = ViewModelProviders.of(this).get(AddGameViewModel::class.java)
        // Gives the view model this activity as its lifecycle owner.
        addGameViewModel.addGameLifecycleOwner = this

        initLayout()
        initListener()
        initData()
    }

    //初始化View
    private fun initLayout(){

        addGameImageView = findViewById(R.id.addgame_close)
        addGameRecyclerView = findViewById(R.id.addgame_rv)


        addGameAdapter = AddGameAdapter(this)
    }

    //初始化Listener事件
    private fun initListener(){
        addGameImageView.setOnClickListener {
            finish()
        }
    }

    @SuppressLint("WrongConstant")
    private fun initData(){
        addGameRecyclerView.layoutManager = GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        addGameRecyclerView.adapter = addGameAdapter
        // The adapter receives the vector through emit, and the following notifyDataSetChanged
        // makes the grid redraw with it.
        addGameAdapter.emit(gameVector)
        addGameAdapter.notifyDataSetChanged()
    }

}
