/*
 * Builds a Swing panel for a logged-in user to open live time-series charts of UPS readings, clear
 * their history, and start or stop recording through a UPSnmp back reference. The constructor lays
 * out three absolutely positioned groups: view buttons that show chart frames, a record-length
 * radio pair with a slider, and record/stop buttons beside a status label. setSnmp must be called
 * before refreshCharts, the clear button or either recording button, because each of these reads
 * snmp.getStatus(). refreshCharts builds each chart frame once and later rebinds its collection to
 * the status object's current series. The view buttons only pack and show those frames, so
 * refreshCharts must run before any view button is pressed.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.galberio.awt.Framer;
import com.galberio.util.UpsApp;

import java.awt.Color;
import java.awt.GradientPaint;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Holds two kinds of state: chart frames and collections that refreshCharts fills in lazily, and
 * Swing controls that the constructor creates. Only the rangeSlider and fixedRangeButton controls
 * are public.
 */
public class GraphPane extends JPanel {

    /**
     * Back reference set by setSnmp. It stays null after construction, so every handler that reads
     * status or toggles recording depends on setSnmp having been called first.
     */
    UPSnmp snmp;
    /***  Charts */
    private ChartFrame inputVoltageFrame,
            inputFrequencyFrame,
            outputVoltageFrame,
            outputFrequencyFrame,
            bypassVoltageFrame,
            bypassFrequencyFrame,
            loadFrame,
            batteryVoltageFrame;
    /**
     * Scratch slot for the chart most recently built in refreshCharts. Each frame keeps its own
     * chart, so this field only holds the last one created.
     */
    private JFreeChart chart;
    /**
     * One collection per chart, each built on first use from the series held by snmp.getStatus().
     * The singlePhaseVoltageSeries and loadPhaseSeries collections are used only when the status
     * is not extended; the other eight are used only when it is.
     */
    private TimeSeriesCollection inputVoltageSeries,
            inputFrequencySeries,
            outputVoltageSeries,
            outputFrequencySeries,
            bypassVoltageSeries,
            bypassFrequencySeries,
            loadSeries,
            batteryVoltageSeries,
            singlePhaseVoltageSeries,
            loadPhaseSeries;
    /***  panel: view */
    private javax.swing.JButton clearButton;
    private javax.swing.JButton batteryVoltageButton;
    private javax.swing.JButton loadButton;
    private javax.swing.JButton bypassFrequencyButton;
    private javax.swing.JButton bypassVoltageButton;
    private javax.swing.JButton outputFrequencyButton;
    private javax.swing.JButton outputVoltageButton;
    private javax.swing.JButton inputFrequencyButton;
    private javax.swing.JButton inputVoltageButton;
    /***  panel: file */
    private javax.swing.JButton stopButton,              //停止按钮
            recordButton;            //记录按钮
    /**
     * Passed to snmp.setRecording when recording starts, and is otherwise left empty by this
     * class.
     */
    private javax.swing.JLabel statusLabel;              //状态
    /**
     * Configured in the constructor to snap to multiples of 10 from 10 to 100. It is enabled only
     * while fixedRangeButton is selected.
     */
    public javax.swing.JSlider rangeSlider;              //范围滑块
    private javax.swing.ButtonGroup rangeGroup;
    /**
     * Selected by default, which is why the slider starts out enabled once updateRangeControls
     * runs at the end of the constructor.
     */
    public javax.swing.JRadioButton fixedRangeButton;    //固定长度
    private javax.swing.JRadioButton dynamicRangeButton; //自动调整

    /**
     * *************************************************************
     * FUNCTION: GraphPane - Constructor INPUTS: NONE
     */
    public GraphPane() {
        // Final-in-effect alias for this panel, so the anonymous listeners can pass the panel as
        // the parent of their message and confirm dialogs.
        GraphPane pane = this;
        rangeGroup = new javax.swing.ButtonGroup();
        /***  view */
        inputVoltageButton = new javax.swing.JButton();
        inputFrequencyButton = new javax.swing.JButton();
        outputVoltageButton = new javax.swing.JButton();
        outputFrequencyButton = new javax.swing.JButton();
        bypassVoltageButton = new javax.swing.JButton();
        bypassFrequencyButton = new javax.swing.JButton();
        loadButton = new javax.swing.JButton();
        batteryVoltageButton = new javax.swing.JButton();
        clearButton = new javax.swing.JButton();
        /***  file */
        stopButton = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("stop"));
        // Both radio buttons are added to rangeGroup further down, so selecting one clears the
        // other.
        dynamicRangeButton = new javax.swing.JRadioButton();
        fixedRangeButton = new javax.swing.JRadioButton();
        recordButton = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("record"));
        rangeSlider = new javax.swing.JSlider();
        statusLabel = new javax.swing.JLabel();


        /***************************************************************
         * Panel - view
         */
        JPanel viewPanel = new JPanel();
        // Absolute layout: every child is placed with setBounds. This panel and the two beside it
        // only appear where their explicit bounds say.
        viewPanel.setLayout(null);
        viewPanel.setBorder(new javax.swing.border.TitledBorder(ResourceBundle.getBundle("i18n/ManagerBundle").getString("view")));
        // The view buttons below sit at y = 30, 70, …, 350, each 26 px tall. The last one ends at
        // y = 376, inside this 390 px high panel.
        viewPanel.setBounds(20, 30, 160, 390);
        this.setLayout(null);
        this.add(viewPanel);

        inputVoltageButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("involt"));
        // This view handler and the seven like it check canViewGraphs at click time, not at
        // construction. A login change therefore takes effect on the next click.
        inputVoltageButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (ManagerUI.loginUser.canViewGraphs) {
                    // inputVoltageFrame is assigned only by refreshCharts, in both its branches.
                    // Pressing this button before refreshCharts has run would dereference null.
                    inputVoltageFrame.pack();
                    Framer.place(inputVoltageFrame, 400, 200);
                    inputVoltageFrame.setVisible(true);
                } else {
                    // Users without graph rights get an error dialog, and the frame is left
                    // untouched.
                    JOptionPane.showMessageDialog(pane, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        viewPanel.add(inputVoltageButton);
        inputVoltageButton.setBounds(10, 30, 140, 26);

        inputFrequencyButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("infreq"));
        inputFrequencyButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (ManagerUI.loginUser.canViewGraphs) {
                    // As with every frame except inputVoltageFrame and loadFrame, this frame is
                    // created only in the extended branch of refreshCharts.
                    inputFrequencyFrame.pack();
                    Framer.place(inputFrequencyFrame, 400, 200);
                    inputFrequencyFrame.setVisible(true);
                } else {
                    JOptionPane.showMessageDialog(pane, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        viewPanel.add(inputFrequencyButton);
        inputFrequencyButton.setBounds(10, 70, 140, 26);

        outputVoltageButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("outvolt"));
        outputVoltageButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (ManagerUI.loginUser.canViewGraphs) {
                    outputVoltageFrame.pack();
                    Framer.place(outputVoltageFrame, 400, 200);
                    outputVoltageFrame.setVisible(true);
                } else {
                    JOptionPane.showMessageDialog(pane, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        viewPanel.add(outputVoltageButton);
        outputVoltageButton.setBounds(10, 110, 140, 26);

        outputFrequencyButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("outfreq"));
        outputFrequencyButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {

                if (ManagerUI.loginUser.canViewGraphs) {
                    outputFrequencyFrame.pack();
                    Framer.place(outputFrequencyFrame, 400, 200);
                    outputFrequencyFrame.setVisible(true);
                } else {
                    JOptionPane.showMessageDialog(pane, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        viewPanel.add(outputFrequencyButton);
        outputFrequencyButton.setBounds(10, 150, 140, 26);

        bypassVoltageButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypvolt"));
        bypassVoltageButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (ManagerUI.loginUser.canViewGraphs) {
                    bypassVoltageFrame.pack();
                    Framer.place(bypassVoltageFrame, 400, 200);
                    bypassVoltageFrame.setVisible(true);
                } else {
                    JOptionPane.showMessageDialog(pane, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        viewPanel.add(bypassVoltageButton);
        bypassVoltageButton.setBounds(10, 190, 140, 26);

        bypassFrequencyButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypfreq"));
        bypassFrequencyButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (ManagerUI.loginUser.canViewGraphs) {
                    bypassFrequencyFrame.pack();
                    Framer.place(bypassFrequencyFrame, 400, 200);
                    bypassFrequencyFrame.setVisible(true);
                } else {
                    JOptionPane.showMessageDialog(pane, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        viewPanel.add(bypassFrequencyButton);
        bypassFrequencyButton.setBounds(10, 230, 140, 26);

        loadButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("Load"));
        loadButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (ManagerUI.loginUser.canViewGraphs) {
                    loadFrame.pack();
                    Framer.place(loadFrame, 400, 200);
                    loadFrame.setVisible(true);
                } else {
                    JOptionPane.showMessageDialog(pane, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        viewPanel.add(loadButton);
        loadButton.setBounds(10, 270, 140, 26);

        batteryVoltageButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("batvolt"));
        batteryVoltageButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (ManagerUI.loginUser.canViewGraphs) {
                    batteryVoltageFrame.pack();
                    Framer.place(batteryVoltageFrame, 400, 200);
                    batteryVoltageFrame.setVisible(true);
                } else {
                    JOptionPane.showMessageDialog(pane, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        viewPanel.add(batteryVoltageButton);
        batteryVoltageButton.setBounds(10, 310, 140, 26);

        clearButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("clear"));
        // Clears both the single-phase series and the extended ones, whichever kind the status is
        // currently using. The collections in refreshCharts hold these same series objects, so
        // open charts show them emptied.
        clearButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {

                clearSeries(snmp.getStatus().lineASeries);
                clearSeries(snmp.getStatus().lineBSeries);
                // lineSeries may have any length here. An empty array simply skips the loop.
                for (int i = 0; i < snmp.getStatus().lineSeries.length; i++) {
                    clearSeries(snmp.getStatus().lineSeries[i]);
                }
                clearSeries(snmp.getStatus().inputVoltageSeriesA);
                clearSeries(snmp.getStatus().inputVoltageSeriesB);
                clearSeries(snmp.getStatus().inputVoltageSeriesC);
                clearSeries(snmp.getStatus().inputFrequencySeries);
                clearSeries(snmp.getStatus().outputVoltageSeriesA);
                clearSeries(snmp.getStatus().outputVoltageSeriesB);
                clearSeries(snmp.getStatus().outputVoltageSeriesC);
                clearSeries(snmp.getStatus().outputFrequencySeries);
                clearSeries(snmp.getStatus().bypassVoltageSeriesA);
                clearSeries(snmp.getStatus().bypassVoltageSeriesB);
                clearSeries(snmp.getStatus().bypassVoltageSeriesC);
                clearSeries(snmp.getStatus().bypassFrequencySeries);
                clearSeries(snmp.getStatus().loadSeriesA);
                clearSeries(snmp.getStatus().loadSeriesB);
                clearSeries(snmp.getStatus().loadSeriesC);
                clearSeries(snmp.getStatus().batteryVoltageSeries);
            }
        });
        viewPanel.add(clearButton);
        clearButton.setBounds(10, 350, 140, 26);

        /***************************************************************
         * Panel - recordLength
         */
        JPanel lengthPanel = new JPanel();
        lengthPanel.setLayout(null);
        lengthPanel.setBorder(new javax.swing.border.TitledBorder(ResourceBundle.getBundle("i18n/ManagerBundle").getString("recordlength")));
        lengthPanel.setBounds(200, 30, 330, 200);
        this.add(lengthPanel);

        dynamicRangeButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("rangeDyn"));
        rangeGroup.add(dynamicRangeButton);
        lengthPanel.add(dynamicRangeButton);
        dynamicRangeButton.setBounds(10, 30, 200, 24);
        // Both radio listeners only resync the slider's enabled state; the selection itself is
        // managed by rangeGroup.
        dynamicRangeButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateRangeControls();
            }
        });

        fixedRangeButton.setText(ResourceBundle.getBundle("i18n/ManagerBundle").getString("rangeFix"));
        fixedRangeButton.setSelected(true);
        rangeGroup.add(fixedRangeButton);
        fixedRangeButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateRangeControls();
            }
        });

        lengthPanel.add(fixedRangeButton);
        fixedRangeButton.setBounds(10, 70, 204, 24);

        // The maximum is set before the minimum. The default slider value of 50 stays inside the
        // new 10 to 100 range and sits on a tick.
        rangeSlider.setMaximum(100);
        rangeSlider.setMinimum(10);
        rangeSlider.setMajorTickSpacing(10);
        rangeSlider.setPaintTicks(true);
        rangeSlider.setPaintLabels(true);
        // With spacing 10 from a minimum of 10, snapping limits the reachable values to 10, 20, …,
        // 100.
        rangeSlider.setSnapToTicks(true);
        lengthPanel.add(rangeSlider);
        rangeSlider.setBounds(10, 110, 304, 50);

        /***************************************************************
         * Panel - fileSavePanel
         */
        JPanel filePanel = new JPanel();
        filePanel.setLayout(null);
        filePanel.setBorder(new javax.swing.border.TitledBorder(ResourceBundle.getBundle("i18n/ManagerBundle").getString("filesave")));
        filePanel.setBounds(200, 250, 330, 170);
        this.add(filePanel);

        statusLabel.setBounds(130, 30, 150, 30);
        filePanel.add(statusLabel);

        // The icon is loaded relative to UPSnmp's package, from a folder chosen by the current
        // UpsApp.iconTheme.
        recordButton.setIcon(new ImageIcon(UPSnmp.class.getResource("img/" + UpsApp.iconTheme + "/Rec24.png")));
        recordButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {

                // Recording rights are a separate flag from graph rights. A user may be allowed to
                // view graphs but not record, or the reverse.
                if (ManagerUI.loginUser.canRecord) {
                    String msg = ResourceBundle.getBundle("i18n/ManagerBundle").getString("rewritelog");
                    int n = JOptionPane.showConfirmDialog(
                            pane, msg, "PowerNETGuard", JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                    // Cancel or closing the dialog starts nothing.
                    if (n == JOptionPane.OK_OPTION) {
                        // Extended status records with a length of 10. Otherwise the length comes
                        // from the status object's recordLength. Either way the status label is
                        // handed over, and the last argument is false.
                        if (snmp.getStatus().isExtended()) {
                            snmp.setRecording(true, statusLabel, 10, false);

                        } else {
                            //记录时间长度
                            snmp.setRecording(true, statusLabel, snmp.getStatus().recordLength, false);
                        }
                        // Swaps the two buttons so that only one of start and stop is enabled at a
                        // time. stopButton starts disabled, which matches the not-recording state.
                        stopButton.setEnabled(true);
                        recordButton.setEnabled(false);
                    }
                } else {
                    JOptionPane.showMessageDialog(pane, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        filePanel.add(recordButton);
        recordButton.setBounds(10, 30, 100, 30);

        stopButton.setIcon(new ImageIcon(UPSnmp.class.getResource("img/" + UpsApp.iconTheme + "/Stop24.png")));
        stopButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (ManagerUI.loginUser.canRecord) {
                    // The stop flow mirrors the record flow: rights check, OK/Cancel confirmation,
                    // and then only an OK answer changes anything.
                    String msg = ResourceBundle.getBundle("i18n/ManagerBundle").getString("suretostop");
                    int n = JOptionPane.showConfirmDialog(
                            pane, msg, "PowerNETGuard", JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                    if (n == JOptionPane.OK_OPTION) {
                        // Stopping passes no label and a length of 0, so only the first argument,
                        // false, carries meaning on this call.
                        snmp.setRecording(false, null, 0, false);
                        recordButton.setEnabled(true);
                        stopButton.setEnabled(false);
                    }
                } else {
                    JOptionPane.showMessageDialog(pane, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // Disabled at start because nothing is recording yet. Only a confirmed record press or a
        // later stop changes it.
        stopButton.setEnabled(false);
        filePanel.add(stopButton);
        stopButton.setBounds(10, 110, 100, 30);
        // Syncs the slider with the default radio selection. The radio listeners only fire on user
        // clicks, not on setSelected.
        updateRangeControls();
    }

    /**
     * *************************************************************
     * void setSnmp(UPSnmp snmp) 功能:设置UPSnmp反向引用
     *
     * @param snmp
     */
    public final void setSnmp(UPSnmp snmp) {
        // Must be called before any code that reads snmp, and the constructor does not call it.
        this.snmp = snmp;
    }

    /**
     * *************************************************************
     * FUNCTION: stopRecording INPUTS: NONE RETURNS: None
     */
    public final void stopRecording() {

        snmp.setRecording(false, null, 0, false);
        recordButton.setEnabled(true);
        stopButton.setEnabled(false);
    }

    /**
     * *************************************************************
     * FUNCTION: refreshCharts INPUTS: NONE
     *
     * RETURNS:void
     */
    public final void refreshCharts() {

        String graphTitle;
        String xLabel;
        String yLabel;

        // These localized labels are set before the mode test. The single-phase branch relies on
        // them, because it builds its voltage chart without setting its own title or axis text.
        graphTitle = ResourceBundle.getBundle("i18n/ManagerBundle").getString("involt");
        xLabel = ResourceBundle.getBundle("i18n/ManagerBundle").getString("time");
        yLabel = ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt");
        // The extended status gets eight charts, most of them three-phase. Non-extended status
        // gets only a voltage chart and a load chart, and those reuse inputVoltageFrame and
        // loadFrame.
        if (snmp.getStatus().isExtended()) {
            // A null collection means this chart has not been built yet. It is created once here,
            // and later calls only refill it.
            if (inputVoltageSeries == null) {

                //输入电压
                inputVoltageSeries = new TimeSeriesCollection(snmp.getStatus().inputVoltageSeriesA);
                inputVoltageSeries.addSeries(snmp.getStatus().inputVoltageSeriesB);
                inputVoltageSeries.addSeries(snmp.getStatus().inputVoltageSeriesC);
                // The three true flags ask JFreeChart for a legend, tooltips and URLs. The legend
                // tells the A, B and C series apart.
                chart = ChartFactory.createTimeSeriesChart(graphTitle, xLabel, yLabel, inputVoltageSeries, true, true, true);

                // The gradient repeats every 100 px on the diagonal, because the cyclic flag is
                // true.
                chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));

                XYPlot plot = chart.getXYPlot();
                NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
                // Integer tick units keep the voltage axis labels whole. With auto range off, the
                // axis stays fixed at 180 to 260 no matter which readings arrive.
                rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                rangeAxis.setAutoRange(false);
                rangeAxis.setUpperBound(260);       //上限260
                rangeAxis.setLowerBound(180);   //下限180

                // The frame wraps the chart created just above. The view button later packs and
                // shows it without rebuilding it.
                inputVoltageFrame = new ChartFrame("", chart);




            } else {
                // Rebinding the collection to the status object's current series makes the
                // existing chart follow them. This works even if the status now returns different
                // series objects, and no frame is rebuilt.
                inputVoltageSeries.removeAllSeries();
                inputVoltageSeries.addSeries(snmp.getStatus().inputVoltageSeriesA);
                inputVoltageSeries.addSeries(snmp.getStatus().inputVoltageSeriesB);
                inputVoltageSeries.addSeries(snmp.getStatus().inputVoltageSeriesC);
            }

            //输入频率
            graphTitle = ResourceBundle.getBundle("i18n/ManagerBundle").getString("infreq");
            xLabel = ResourceBundle.getBundle("i18n/ManagerBundle").getString("time");
            yLabel = ResourceBundle.getBundle("i18n/ManagerBundle").getString("hertz");
            if (inputFrequencySeries == null) {
                inputFrequencySeries = new TimeSeriesCollection(snmp.getStatus().inputFrequencySeries);
                chart = ChartFactory.createTimeSeriesChart(graphTitle, xLabel, yLabel, inputFrequencySeries, true, true, true);
                chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));

                XYPlot plot = chart.getXYPlot();
                NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
                rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                rangeAxis.setAutoRange(false);
                // Frequency charts use a fixed 48 to 62 axis. The same bounds appear for input,
                // output and bypass frequency.
                rangeAxis.setUpperBound(62);       //上限62
                rangeAxis.setLowerBound(48);  //下限48
                inputFrequencyFrame = new ChartFrame("", chart);
            } else {
                inputFrequencySeries.removeAllSeries();
                inputFrequencySeries.addSeries(snmp.getStatus().inputFrequencySeries);
            }

            //输出电压
            graphTitle = ResourceBundle.getBundle("i18n/ManagerBundle").getString("outvolt");
            xLabel = ResourceBundle.getBundle("i18n/ManagerBundle").getString("time");
            yLabel = ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt");
            if (outputVoltageSeries == null) {
                outputVoltageSeries = new TimeSeriesCollection(snmp.getStatus().outputVoltageSeriesA);
                outputVoltageSeries.addSeries(snmp.getStatus().outputVoltageSeriesB);
                outputVoltageSeries.addSeries(snmp.getStatus().outputVoltageSeriesC);
                chart = ChartFactory.createTimeSeriesChart(graphTitle, xLabel, yLabel, outputVoltageSeries, true, true, true);
                chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));

                XYPlot plot = chart.getXYPlot();
                NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
                rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                rangeAxis.setAutoRange(false);
                rangeAxis.setUpperBound(260);       //上限260
                rangeAxis.setLowerBound(180);  //下限180

                outputVoltageFrame = new ChartFrame("", chart);
            } else {
                outputVoltageSeries.removeAllSeries();
                outputVoltageSeries.addSeries(snmp.getStatus().outputVoltageSeriesA);
                outputVoltageSeries.addSeries(snmp.getStatus().outputVoltageSeriesB);
                outputVoltageSeries.addSeries(snmp.getStatus().outputVoltageSeriesC);
            }


            //输出频率
            graphTitle = ResourceBundle.getBundle("i18n/ManagerBundle").getString("outfreq");
            xLabel = ResourceBundle.getBundle("i18n/ManagerBundle").getString("time");
            yLabel = ResourceBundle.getBundle("i18n/ManagerBundle").getString("hertz");
            if (outputFrequencySeries == null) {
                outputFrequencySeries = new TimeSeriesCollection(snmp.getStatus().outputFrequencySeries);
                chart = ChartFactory.createTimeSeriesChart(graphTitle, xLabel, yLabel, outputFrequencySeries, true, true, true);
                chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));

                XYPlot plot = chart.getXYPlot();
                NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
                rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                rangeAxis.setAutoRange(false);
                rangeAxis.setUpperBound(62);       //上限62
                rangeAxis.setLowerBound(48);       //下限48
                outputFrequencyFrame = new ChartFrame("", chart);
            } else {
                outputFrequencySeries.removeAllSeries();
                outputFrequencySeries.addSeries(snmp.getStatus().outputFrequencySeries);
            }

            //旁路电压
            graphTitle = ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypvolt");
            xLabel = ResourceBundle.getBundle("i18n/ManagerBundle").getString("time");
            yLabel = ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt");
            if (bypassVoltageSeries == null) {
                bypassVoltageSeries = new TimeSeriesCollection(snmp.getStatus().bypassVoltageSeriesA);
                bypassVoltageSeries.addSeries(snmp.getStatus().bypassVoltageSeriesB);
                bypassVoltageSeries.addSeries(snmp.getStatus().bypassVoltageSeriesC);
                chart = ChartFactory.createTimeSeriesChart(graphTitle, xLabel, yLabel, bypassVoltageSeries, true, true, true);
                chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));

                XYPlot plot = chart.getXYPlot();
                NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
                rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                rangeAxis.setAutoRange(false);
                rangeAxis.setUpperBound(260);       //上限260
                rangeAxis.setLowerBound(180);  //下限180

                bypassVoltageFrame = new ChartFrame("", chart);
            } else {
                bypassVoltageSeries.removeAllSeries();
                bypassVoltageSeries.addSeries(snmp.getStatus().bypassVoltageSeriesA);
                bypassVoltageSeries.addSeries(snmp.getStatus().bypassVoltageSeriesB);
                bypassVoltageSeries.addSeries(snmp.getStatus().bypassVoltageSeriesC);
            }

            //旁路频率
            graphTitle = ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypfreq");
            xLabel = ResourceBundle.getBundle("i18n/ManagerBundle").getString("time");
            yLabel = ResourceBundle.getBundle("i18n/ManagerBundle").getString("hertz");
            if (bypassFrequencySeries == null) {
                bypassFrequencySeries = new TimeSeriesCollection(snmp.getStatus().bypassFrequencySeries);
                chart = ChartFactory.createTimeSeriesChart(graphTitle, xLabel, yLabel, bypassFrequencySeries, true, true, true);
                chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));
                XYPlot plot = chart.getXYPlot();
                NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
                rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                rangeAxis.setAutoRange(false);
                rangeAxis.setUpperBound(62);       //上限62
                rangeAxis.setLowerBound(48);       //下限48
                bypassFrequencyFrame = new ChartFrame("", chart);
            } else {
                bypassFrequencySeries.removeAllSeries();
                bypassFrequencySeries.addSeries(snmp.getStatus().bypassFrequencySeries);
            }

            //负载
            graphTitle = ResourceBundle.getBundle("i18n/ManagerBundle").getString("Load");
            xLabel = ResourceBundle.getBundle("i18n/ManagerBundle").getString("time");
            // The load axis label is a literal percent sign rather than a bundle key. Its fixed 0
            // to 110 range leaves headroom above 100.
            yLabel = "%";
            if (loadSeries == null) {
                loadSeries = new TimeSeriesCollection(snmp.getStatus().loadSeriesA);
                loadSeries.addSeries(snmp.getStatus().loadSeriesB);
                loadSeries.addSeries(snmp.getStatus().loadSeriesC);
                chart = ChartFactory.createTimeSeriesChart(graphTitle, xLabel, yLabel, loadSeries, true, true, true);
                chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));

                XYPlot plot = chart.getXYPlot();
                NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
                rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                rangeAxis.setAutoRange(false);
                rangeAxis.setUpperBound(110);       //上限110
                rangeAxis.setLowerBound(0);       //下限0
                loadFrame = new ChartFrame("", chart);
            } else {
                loadSeries.removeAllSeries();
                loadSeries.addSeries(snmp.getStatus().loadSeriesA);
                loadSeries.addSeries(snmp.getStatus().loadSeriesB);
                loadSeries.addSeries(snmp.getStatus().loadSeriesC);
            }

            //电池电压
            graphTitle = ResourceBundle.getBundle("i18n/ManagerBundle").getString("batvolt");
            xLabel = ResourceBundle.getBundle("i18n/ManagerBundle").getString("time");
            yLabel = ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt");

            if (batteryVoltageSeries == null) {
                batteryVoltageSeries = new TimeSeriesCollection(snmp.getStatus().batteryVoltageSeries);
                chart = ChartFactory.createTimeSeriesChart(graphTitle, xLabel, yLabel, batteryVoltageSeries, true, true, true);
                chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));

                XYPlot plot = chart.getXYPlot();
                NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
                // The battery chart is the only one using standard tick units and no fixed bounds.
                // Its axis keeps JFreeChart's automatic range, and labels may be fractional.
                rangeAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
                batteryVoltageFrame = new ChartFrame("", chart);
            } else {
                batteryVoltageSeries.removeAllSeries();
                batteryVoltageSeries.addSeries(snmp.getStatus().batteryVoltageSeries);
            }
        } else {

            // In single-phase mode, lineASeries and lineBSeries share one voltage chart. It is
            // stored in inputVoltageFrame, so the input-voltage button opens it.
            if (singlePhaseVoltageSeries == null) {   //单相

                //输入电压
                singlePhaseVoltageSeries = new TimeSeriesCollection(snmp.getStatus().lineASeries);
                singlePhaseVoltageSeries.addSeries(snmp.getStatus().lineBSeries);

                // graphTitle, xLabel and yLabel still hold the input-voltage, time and volt text
                // set before the mode test.
                chart = ChartFactory.createTimeSeriesChart(graphTitle, xLabel, yLabel, singlePhaseVoltageSeries, true, true, true);

                chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));

                XYPlot plot = chart.getXYPlot();
                NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
                rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                rangeAxis.setAutoRange(false);
                rangeAxis.setUpperBound(260);       //上限260
                rangeAxis.setLowerBound(180);   //下限180

                // Because this assignment reuses inputVoltageFrame, the field holds whichever
                // mode's chart was built last.
                inputVoltageFrame = new ChartFrame("", chart);

            } else {
                singlePhaseVoltageSeries.removeAllSeries();
                singlePhaseVoltageSeries.addSeries(snmp.getStatus().lineASeries);
                singlePhaseVoltageSeries.addSeries(snmp.getStatus().lineBSeries);
            }

            //负载
            graphTitle = ResourceBundle.getBundle("i18n/ManagerBundle").getString("Load");
            xLabel = ResourceBundle.getBundle("i18n/ManagerBundle").getString("time");
            yLabel = "%";
            // The load chart here plots every element of lineSeries. Its frame is stored in
            // loadFrame, the same field the extended load chart uses.
            if (loadPhaseSeries == null) {
                // lineSeries must have at least one element on the first build, because
                // element 0 seeds the collection. The loop below starts at 1 so that element is
                // not added twice.
                loadPhaseSeries = new TimeSeriesCollection(snmp.getStatus().lineSeries[0]);
                for (int i = 1; i < snmp.getStatus().lineSeries.length; i++) {
                    loadPhaseSeries.addSeries(snmp.getStatus().lineSeries[i]);
                }
                chart = ChartFactory.createTimeSeriesChart(graphTitle, xLabel, yLabel, loadPhaseSeries, true, true, true);
                chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));

                XYPlot plot = chart.getXYPlot();
                NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
                rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                rangeAxis.setAutoRange(false);
                rangeAxis.setUpperBound(110);       //上限110
                rangeAxis.setLowerBound(0);       //下限0
                loadFrame = new ChartFrame("", chart);
            } else {
                loadPhaseSeries.removeAllSeries();
                // After removeAllSeries empties the collection, the rebuild loop starts at 0.
                // Unlike the first build, no series is already present, so none is added twice.
                for (int i = 0; i < snmp.getStatus().lineSeries.length; i++) {
                    loadPhaseSeries.addSeries(snmp.getStatus().lineSeries[i]);
                }
            }
        }
    }

    /**
     * *************************************************************
     * FUNCTION: clearSeries INPUTS: TimeSeries series
     */
    private static void clearSeries(TimeSeries series) {
        // Deletes the first item one at a time until the count reaches 0. An already empty series
        // is left as is. A series with 3 items goes through three passes.
        while (series.getItemCount() > 0) {
            series.delete(0, 0);
        }
    }

    /**
     * *************************************************************
     * FUNCTION: updateRangeControls INPUTS: none
     */
    private void updateRangeControls() {
        // The slider is enabled only for a fixed range. With the dynamic option selected, it is
        // greyed out.
        if (fixedRangeButton.isSelected()) {
            rangeSlider.setEnabled(true);
        } else {
            rangeSlider.setEnabled(false);
        }
    }

    /**
     * *************************************************************
     * void setControlsEnabled(boolean enable) 功能:重置按钮状态
     *
     * @param enable true:不能再查看了,false:可以查看
     */
    public final void setControlsEnabled(boolean enable) {
        // Passing true disables the six view buttons whose frames exist only in extended mode. The
        // input-voltage, load and clear buttons are left as they are. Passing false enables the
        // same six again.
        if (enable) {
            inputFrequencyButton.setEnabled(false);
            outputVoltageButton.setEnabled(false);
            outputFrequencyButton.setEnabled(false);
            bypassVoltageButton.setEnabled(false);
            bypassFrequencyButton.setEnabled(false);
            batteryVoltageButton.setEnabled(false);
        } else {
            inputFrequencyButton.setEnabled(true);
            outputVoltageButton.setEnabled(true);
            outputFrequencyButton.setEnabled(true);
            bypassVoltageButton.setEnabled(true);
            bypassFrequencyButton.setEnabled(true);
            batteryVoltageButton.setEnabled(true);
        }
    }
}
