/*
 * Builds one row view per Exam in the list, and picks the layout and input widgets by exam type:
 * radio buttons for types 0, 1 and 4, check boxes for 2 and 3, a text field for 6 and 7, and two
 * digit grids for 5. Every row is rebuilt from its Exam on each call, so the widgets get their
 * checked state back from the stored user answer. Input listeners write the answer into the Exam
 * and, for all types except 6 and 7, into listAnswerMap keyed by row position. doModeType decides
 * whether the answer and analysis panel is hidden or shown.
 */
package org.zaltelio.tabhost.question.Adapter;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zaltelio.networkschool.R;
import org.zaltelio.tabhost.question.entity.Exam;
import org.zaltelio.util.URLImageParser;
import org.zaltelio.util.UniversalMethod;

/**
 * 连环习题适配器 
 *
 */
public class LinkExamAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Exam> linkExams = new ArrayList<Exam>();
	/**
	 * Compared against "doExam" and "lookExam" in every branch of getView; any other value leaves
	 * the answer panel at the visibility set in its layout.
	 */
	private String doModeType;
    /**
     * Shared by all rows: it holds whichever answer a listener computed last, not the answer of
     * one particular row.
     */
    public String linkItemAnswerStr="";//一题的答案字符串
    /**
     * Screen height and width are only handed on to each URLImageParser built for inline images.
     */
    private int ScreenH;
    private int ScreenW;
    /**
     * Keyed by the row position as a string; each value joins the exam ID and the answer with
     * "[-]", so exam ID 12 answered with C gives "12[-]C". The choice, judgement, multi-choice and
     * two-digit listeners write it, while the text listener only updates the Exam.
     */
    public Map<String,String> listAnswerMap=new HashMap<String,String>();//全部的答案字符串
    
	/**
	 * Keeps a reference to the caller's list itself, replacing the field's initial ArrayList, so
	 * answers the listeners set on its Exams are seen by whoever passed the list in.
	 */
	public LinkExamAdapter(Context context,List<Exam> linkExams,
			String doModeType,int ScreenH,int ScreenW) {
		this.linkExams=linkExams;
		this.context=context;
		this.doModeType=doModeType;
		this.ScreenH = ScreenH;
		this.ScreenW = ScreenW;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return linkExams.size();
	}

	@Override
	public Object getItem(int position) {
		return linkExams.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh view is inflated for every matched type and the recycled convertView is thrown away,
	 * so widget state never carries over between rows. For an exam type outside the cases below,
	 * the incoming convertView is returned unchanged.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int examType=linkExams.get(position).getExamType();
		switch (examType) {
		case 0:
		case 1:
		case 4:
			convertView = inflater.inflate(R.layout.doexam_mode1, null, true);
			/*获取基础控件*/
			final TextView link_exam_Content=(TextView)convertView.findViewById(R.id.exam_Content);
			//普通选择题、判断选择题//单选题部分选项（选项个数为2）可以用RadioButton代替
			final RadioGroup link_examOption=(RadioGroup)convertView.findViewById(R.id.examOption);
			
			//内容带图
			URLImageParser imgParser = new URLImageParser(link_exam_Content, linkExams.get(position).getOrderId()+"、"+linkExams.get(position).getContent(), context,ScreenH,ScreenW);
			// The order ID is put in front of the content with "、", so order 3 gives "3、" followed
			// by the HTML. imgParser serves as the Html.ImageGetter for img tags in that markup.
			link_exam_Content.setText(Html.fromHtml(linkExams.get(position).getOrderId()+"、"+linkExams.get(position).getContent(), imgParser, null));
			
			if(link_examOption.getChildCount()>0){
				link_examOption.removeAllViews();
			}
			// Types 0 and 1 build one lettered radio button per option, while type 4 builds a
			// fixed pair of buttons. With zero options no buttons are added and the group stays
			// empty.
			if(linkExams.get(position).getExamType()==0||linkExams.get(position).getExamType()==1){
			int size=linkExams.get(position).getExamOption().size();
				if(size>0){
					int checkId=-1;
					if(linkExams.get(position).getUserAnswer()!=null&&linkExams.get(position).getUserAnswer().length()!=0){
						// The stored answer is a single letter, and subtracting 65 ('A') turns it
						// into a button index, so "C" selects the button with ID 2. With no stored
						// answer checkId stays -1 and no button matches.
						checkId=linkExams.get(position).getUserAnswer().toCharArray()[0]-65;
					}
					if(linkExams.get(position).getExamOption().size()>0){
						link_examOption.setOrientation(LinearLayout.VERTICAL);
					}else{
						link_examOption.setOrientation(LinearLayout.HORIZONTAL);
					}
					
				 for (int i = 0; i < size; i++) {
					RadioButton radioBtn = new RadioButton(context);
					radioBtn.setButtonDrawable(R.drawable.radio_btn_img);
					radioBtn.setTextSize(14);
					radioBtn.setTextColor(context.getResources().getColor(R.color.darkgray));
					// The button ID equals the option index, which lets the listener turn
					// checkedId back into a letter by adding 65.
					radioBtn.setId(i);
					String startStr = UniversalMethod.getOptionStartStr(i,
							linkExams.get(position).getExamType());
					if (linkExams.get(position).getExamOption().size() > 0) {
						radioBtn.setText(Html.fromHtml(startStr
								+ linkExams.get(position).getExamOption().get(
										i)));
					} else {
						if (startStr.length() > 0) {
							radioBtn.setText(startStr.substring(0, 1) + "   ");
						}
					}
					if(i==checkId){
						radioBtn.setChecked(true);
					}
					link_examOption.addView(radioBtn, i);	
					 link_examOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {					
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// Button ID 2 becomes "C", and the same letter goes into the map and
							// the Exam so that the next rebuild checks that button again.
							linkItemAnswerStr=String.valueOf((char)(checkedId+65));
							listAnswerMap.put(String.valueOf(position), linkExams.get(position).getExamID()+"[-]"+linkItemAnswerStr);
							linkExams.get(position).setUserAnswer(linkItemAnswerStr);
						}
					});
				}
			}	
			}else if(linkExams.get(position).getExamType()==4){
				/**
				 * 判断题
				 */
				int checkid=-1;//被选中的按钮	
				if(linkExams.get(position).getUserAnswer()!=null&&linkExams.get(position).getUserAnswer().length()!=0){
					// Here the stored answer is the button ID as text, "0" or "1". When nothing is
					// stored, checkid stays -1 and check(-1) leaves both buttons unchecked.
					checkid=Integer.parseInt(linkExams.get(position).getUserAnswer());
				}			
				link_examOption.setOrientation(LinearLayout.VERTICAL);
				RadioButton radioBtn1 = new RadioButton(context);
				radioBtn1.setButtonDrawable(R.drawable.radio_btn_img);
				radioBtn1.setTextSize(14);
				radioBtn1.setTextColor(context.getResources().getColor(R.color.darkgray));
				// IDs 0 and 1 are exactly what the listener stores, so they must stay in step with
				// the parse of the stored answer above.
				radioBtn1.setId(0);
				radioBtn1.setText("错");
				
				RadioButton radioBtn2 = new RadioButton(context);
				radioBtn2.setButtonDrawable(R.drawable.radio_btn_img);
				radioBtn2.setTextSize(14);
				radioBtn2.setTextColor(context.getResources().getColor(R.color.darkgray));
				radioBtn2.setId(1);
				radioBtn2.setText("对");
				
				link_examOption.addView(radioBtn1, 0);
				link_examOption.addView(radioBtn2, 1);	
				// The saved choice is applied before the listener is attached, so restoring it
				// writes nothing to the map or the Exam.
				link_examOption.check(checkid);
				link_examOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {				
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						linkItemAnswerStr=String.valueOf(checkedId);
						listAnswerMap.put(String.valueOf(position), linkExams.get(position).getExamID()+"[-]"+linkItemAnswerStr);
						linkExams.get(position).setUserAnswer(linkItemAnswerStr);
					}
				});
	
			}
			
			/*设置用户答案、系统答案、解析*/
			LinearLayout link_exam_answer_layout=(LinearLayout)convertView.findViewById(R.id.exam_answer_layout);
			TextView link_myAnswerTextView=(TextView)convertView.findViewById(R.id.myAnswerTextView);
			TextView link_sysAnswerTextView=(TextView)convertView.findViewById(R.id.sysAnswerTextView);
			TextView link_exam_analysisTextView=(TextView)convertView.findViewById(R.id.exam_analysisTextView);
			// Shows the raw stored answer: a letter for choice types, "0" or "1" for type 4.
			link_myAnswerTextView.setText(linkExams.get(position).getUserAnswer());
			link_sysAnswerTextView.setText(linkExams.get(position).getSysAnswer());
			//设置解析
			link_exam_analysisTextView.setText(Html.fromHtml(linkExams.get(position).getAnalysis(), imgParser, null));
			
			/*设置显示方式*/
			if(doModeType.equals("doExam")){
				link_exam_answer_layout.setVisibility(View.GONE);
			}else if(doModeType.equals("lookExam")){
				link_exam_answer_layout.setVisibility(View.VISIBLE);
			}
			
			break;
		case 6:
		case 7:
			convertView = inflater.inflate(R.layout.doexam_mode3, null);
			/*获取基础控件*/
			final TextView link_exam_Content1=(TextView)convertView.findViewById(R.id.exam_Content3);
			final EditText link_exam_answerEditText=(EditText)convertView.findViewById(R.id.exam_answerEditText);
			// Every keystroke encodes the whole field with URLEncoder and stores the result on the
			// Exam only, so typing "a b" stores "a+b". listAnswerMap gets no entry for these
			// types.
			link_exam_answerEditText.addTextChangedListener(new TextWatcher(){
			        @Override
			        public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			        }
			        @Override
			        public void onTextChanged(CharSequence s, int start, int before, int count) {
			        	linkItemAnswerStr=URLEncoder.encode(link_exam_answerEditText.getText().toString());
						linkExams.get(position).setUserAnswer(linkItemAnswerStr);        	
			        }
			        @Override
			        public void afterTextChanged(Editable s) {
			        }
			        });
			//内容带图
			URLImageParser imgParser1 = new URLImageParser(link_exam_Content1, linkExams.get(position).getOrderId()+"、"+linkExams.get(position).getContent(), context,ScreenH,ScreenW);
			link_exam_Content1.setText(Html.fromHtml(linkExams.get(position).getOrderId()+"、"+linkExams.get(position).getContent(), imgParser1, null));
			
			/*设置用户答案*/
			if(linkExams.get(position).getUserAnswer()!=null&&linkExams.get(position).getUserAnswer().length()!=0){
				// Decodes the stored text for display. The watcher is already attached, so this
				// setText fires it and writes the same text back in encoded form.
				link_exam_answerEditText.setText(URLDecoder.decode(linkExams.get(position).getUserAnswer()));
			}
			
			/*设置用户答案、系统答案、解析*/
			LinearLayout link_exam_answer_layout1=(LinearLayout)convertView.findViewById(R.id.exam_answer_layout3);
			TextView link_myAnswerTextView1=(TextView)convertView.findViewById(R.id.myAnswerTextView3);
			TextView link_sysAnswerTextView1=(TextView)convertView.findViewById(R.id.sysAnswerTextView3);
			TextView link_exam_analysisTextView1=(TextView)convertView.findViewById(R.id.exam_analysisTextView3);
			// Shows the answer exactly as stored, which means URL-encoded.
			link_myAnswerTextView1.setText(linkExams.get(position).getUserAnswer());
			link_sysAnswerTextView1.setText(linkExams.get(position).getSysAnswer());
			//设置解析
			URLImageParser imgParser3 = new URLImageParser(link_exam_analysisTextView1, linkExams.get(position).getAnalysis(), context,ScreenH,ScreenW);
			link_exam_analysisTextView1.setText(Html.fromHtml(linkExams.get(position).getAnalysis(), imgParser3, null));
			
			/*设置显示方式*/
			if(doModeType.equals("doExam")){
				link_exam_answer_layout1.setVisibility(View.GONE);
			}else if(doModeType.equals("lookExam")){
				link_exam_answer_layout1.setVisibility(View.VISIBLE);
			}			
			
			break;
			
        case 2:
        case 3:
    		// Types 2 and 3 keep their answer as letters joined by commas, such as "A,C".
    		convertView = inflater.inflate(R.layout.doexam_mode2, null);
    		
    		/*获取基础控件*/
    		final TextView link_exam_Content2=(TextView)convertView.findViewById(R.id.exam_Content2);
    		final LinearLayout  link_examOption2=(LinearLayout )convertView.findViewById(R.id.examOption2);  			
			//内容带图
			URLImageParser imgParser2 = new URLImageParser(link_exam_Content2, linkExams.get(position).getOrderId()+"、"+linkExams.get(position).getContent(), context,ScreenH,ScreenW);
			link_exam_Content2.setText(Html.fromHtml(linkExams.get(position).getOrderId()+"、"+linkExams.get(position).getContent(), imgParser2, null));
			link_examOption2.removeAllViews();

			// One slot per allowed selection, as given by getSelectNum. For the stored answer
			// "A,C" the loop below fills slot 0 with 'A' and slot 1 with 'C'; unfilled slots stay
			// '\0'.
			final char[] checkchars=new char[linkExams.get(position).getSelectNum()];
			if(linkExams.get(position).getUserAnswer()!=null&&!linkExams.get(position).getUserAnswer().equals("")){
                char[] strchars=linkExams.get(position).getUserAnswer().toCharArray();
                for(int t=0;t<strchars.length;t++){
                	// Only even indices hold letters, because the odd ones are commas. Letters
                	// beyond the number of slots are dropped.
                	if(t%2==0&&t/2<checkchars.length){
                		checkchars[t/2]=strchars[t];
                	}                	
                }
			}
			
			if(linkExams.get(position).getExamOption().size()>0){
				link_examOption2.setOrientation(LinearLayout.VERTICAL);
			}else{
				link_examOption2.setOrientation(LinearLayout.HORIZONTAL);
			}
			
			final int optionlength=linkExams.get(position).getExamOption().size();
		 for (int i = 0; i < optionlength; i++) {
			final CheckBox checkBox = new CheckBox(context);
			checkBox.setButtonDrawable(R.drawable.checkbox_button3);
			checkBox.setTextSize(14);
			checkBox.setTextColor(context.getResources().getColor(R.color.darkgray));
			// The ID equals the option index, which matches the letter arithmetic in the restore
			// loop and in the listener.
			checkBox.setId(i);
			String startStr = UniversalMethod.getOptionStartStr(i,
					linkExams.get(position).getExamType());
			if (linkExams.get(position).getExamOption().size() > 0) {
				checkBox.setText(Html.fromHtml(startStr
						+ linkExams.get(position).getExamOption().get(
								i)));
			} else {
				checkBox.setText(startStr.substring(0, 1) + "   ");
			}
			for(int j=0;j<checkchars.length;j++){
			// A letter checks this box when its offset from 'A' equals i, so 'C' checks box 2.
			// Empty '\0' slots give -65 and match no box.
			if(checkchars[j]-65==i){
				checkBox.setChecked(true);
			}
			}

			link_examOption2.addView(checkBox, i);
			// The checked state was set before this listener is attached, so restoring a saved
			// answer does not fire it.
			checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                     StringBuffer thisAnswerStrBuf=new StringBuffer();
                     thisAnswerStrBuf.reverse();
                    // Rebuilds the whole answer from every box on each toggle and in option order,
                    // so ticking C and then A still gives "A,C,". Child index s is the option
                    // index because each box was added at index i.
                    for(int s=0;s<linkExams.get(position).getExamOption().size();s++){  
                 	CheckBox cb=(CheckBox)link_examOption2.getChildAt(s);
                 	if(cb.isChecked()){
                 		thisAnswerStrBuf.append((char)(s+65));
                 		thisAnswerStrBuf.append(",");
                 	}                	             	 
                    }
                    linkItemAnswerStr=thisAnswerStrBuf.toString();
                    if(linkItemAnswerStr.length()>0){
                    // Drops the trailing comma, so "A,C," becomes "A,C". When no box is checked
                    // the string is empty: the row's map entry goes and the Exam's answer is
                    // cleared.
                    linkItemAnswerStr=linkItemAnswerStr.substring(0, linkItemAnswerStr.length()-1);
    				listAnswerMap.put(String.valueOf(position), linkExams.get(position).getExamID()+"[-]"+linkItemAnswerStr);
    				linkExams.get(position).setUserAnswer(linkItemAnswerStr);
                    }else{
                    listAnswerMap.remove(String.valueOf(position));
                    linkExams.get(position).setUserAnswer(linkItemAnswerStr);
                    }
				}				
			});
			 
		}
		
		/*设置用户答案、系统答案、解析*/
		LinearLayout link_exam_answer_layout2=(LinearLayout)convertView.findViewById(R.id.exam_answer_layout2);
		TextView link_myAnswerTextView2=(TextView)convertView.findViewById(R.id.myAnswerTextView2);
		TextView link_sysAnswerTextView2=(TextView)convertView.findViewById(R.id.sysAnswerTextView2);
		TextView link_exam_analysisTextView2=(TextView)convertView.findViewById(R.id.exam_analysisTextView2);
		link_myAnswerTextView2.setText(linkExams.get(position).getUserAnswer());
		link_sysAnswerTextView2.setText(linkExams.get(position).getSysAnswer());
		//设置解析
		link_exam_analysisTextView2.setText(Html.fromHtml(linkExams.get(position).getAnalysis(), imgParser2, null));
		
		/*设置显示方式*/
		if(doModeType.equals("doExam")){
			link_exam_answer_layout2.setVisibility(View.GONE);
		}else if(doModeType.equals("lookExam")){
			link_exam_answer_layout2.setVisibility(View.VISIBLE);
		}

				
			break;
        case 5:
        	convertView = inflater.inflate(R.layout.doexam_mode4, null);
        	final TextView link_exam_Content4=(TextView)convertView.findViewById(R.id.exam_Content4);
    		final GridView link_decadeNumGridView =(GridView)convertView.findViewById(R.id.decadeNumGridView);
    		final GridView link_theUnitNumGridView =(GridView)convertView.findViewById(R.id.theUnitNumGridView);
		
			//内容带图
			URLImageParser imgParser4 = new URLImageParser(link_exam_Content4, linkExams.get(position).getOrderId()+"、"+linkExams.get(position).getContent(), context,ScreenH,ScreenW);
			link_exam_Content4.setText(Html.fromHtml(linkExams.get(position).getOrderId()+"、"+linkExams.get(position).getContent(), imgParser4, null));
			
		// One adapter instance backs both grids, so they offer the same items, and a selected
		// position is read as the digit.
		Question_optionAdapter link_optionAdapter =new Question_optionAdapter(context);
		link_decadeNumGridView.setAdapter(link_optionAdapter);		
		link_theUnitNumGridView.setAdapter(link_optionAdapter);
		    // Reacts to selection changes, not to clicks.
		    link_decadeNumGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){             
		          public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3){  		                
		          if(link_theUnitNumGridView.getSelectedItemPosition()!=AdapterView.INVALID_POSITION){        	  	
		                // The two grids form a two-digit number: decade position 3 and unit
		                // position 7 give "37". The answer is recorded only when the other grid
		                // also has an item selected. Otherwise it is reset to empty on the Exam
		                // only, and the map keeps its old entry.
		                linkItemAnswerStr=String.valueOf(link_decadeNumGridView.getSelectedItemPosition()*10+link_theUnitNumGridView.getSelectedItemPosition());
		    			listAnswerMap.put(String.valueOf(position), linkExams.get(position).getExamID()+"[-]"+linkItemAnswerStr);
						linkExams.get(position).setUserAnswer(linkItemAnswerStr);
		          }else{
		        	  linkItemAnswerStr="";
		    		  linkExams.get(position).setUserAnswer(linkItemAnswerStr);
		          }		          
		          }
		        public void onNothingSelected(AdapterView<?> arg0){
                      linkItemAnswerStr="";
	    		      linkExams.get(position).setUserAnswer(linkItemAnswerStr);		          
		        }
		       });           

		    link_theUnitNumGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){             
		          public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3){             
		          // Mirrors the decade listener, so whichever grid completes the pair records the
		          // number.
		          if(link_decadeNumGridView.getSelectedItemPosition()!=AdapterView.INVALID_POSITION){        	  		  			            
		                linkItemAnswerStr=String.valueOf(link_decadeNumGridView.getSelectedItemPosition()*10+link_theUnitNumGridView.getSelectedItemPosition());
		    			listAnswerMap.put(String.valueOf(position), linkExams.get(position).getExamID()+"[-]"+linkItemAnswerStr);
						linkExams.get(position).setUserAnswer(linkItemAnswerStr);
		          }else{
		        	  linkItemAnswerStr="";
		    		  linkExams.get(position).setUserAnswer(linkItemAnswerStr);
		          }	              		          
		          }
		        public void onNothingSelected(AdapterView<?> arg0){
		            linkItemAnswerStr="";
		    		linkExams.get(position).setUserAnswer(linkItemAnswerStr);
		        }
		       });
    		
			/*设置用户答案、系统答案、解析*/
		    LinearLayout link_exam_answer_layout4=(LinearLayout)convertView.findViewById(R.id.exam_answer_layout4);
			TextView link_myAnswerTextView4=(TextView)convertView.findViewById(R.id.myAnswerTextView4);
			TextView link_sysAnswerTextView4=(TextView)convertView.findViewById(R.id.sysAnswerTextView4);
			TextView link_exam_analysisTextView4=(TextView)convertView.findViewById(R.id.exam_analysisTextView4);
			// The stored number appears here only as text; the grids are not set from it.
			link_myAnswerTextView4.setText(linkExams.get(position).getUserAnswer());
			link_sysAnswerTextView4.setText(linkExams.get(position).getSysAnswer());
			//设置解析
			link_exam_analysisTextView4.setText(Html.fromHtml(linkExams.get(position).getAnalysis(), imgParser4, null));
			
			/*设置显示方式*/
			if(doModeType.equals("doExam")){
				link_exam_answer_layout4.setVisibility(View.GONE);
			}else if(doModeType.equals("lookExam")){
				link_exam_answer_layout4.setVisibility(View.VISIBLE);
			}        	
        	
        	break;
		}
		return convertView;
	}

}
